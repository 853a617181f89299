/*
 * Shows the schedules hub, a screen listing schedule sections where each row opens its own
 * destination when tapped. SchedulesScreen is the navigation entry point: it gets
 * SchedulesViewModel from Koin, reads its permission flags and passes them to SchedulesView along
 * with a navigation callback. SchedulesView only renders, so it can be driven with plain values
 * and no view model or navigator.
 */
package com.weldato.hourglasstime.ui.schedules

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.destinations.CleaningScheduleScreenDestination
import com.weldato.hourglasstime.destinations.EventsScreenDestination
import com.weldato.hourglasstime.destinations.MeetingsScreenDestination
import com.weldato.hourglasstime.destinations.PublicWitnessingScreenDestination
import com.weldato.hourglasstime.ui.common.HGListItem
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.spec.Direction
import org.koin.compose.viewmodel.koinViewModel

@Destination<RootGraph>
@Composable
fun SchedulesScreen(navigator: DestinationsNavigator) {
    // The flags are lazy in the view model, so their values are fixed after the first read and
    // later recompositions see the same result.
    val viewModel = koinViewModel<SchedulesViewModel>()
    // Keying remember on navigator keeps one lambda instance across recompositions, so the
    // remember(onNavigate) calls inside SchedulesView keep their cached click handlers. A new
    // navigator produces a new lambda and refreshes them.
    val navigate = remember(navigator) { { directions: Direction -> navigator.navigate(directions) } }
    SchedulesView(
        onNavigate = navigate,
        showPublicWitnessing = viewModel.showPublicWitnessing,
        showSmpw = viewModel.showSmpw,
    )
}

@Composable
fun SchedulesView(onNavigate: (Direction) -> Unit, showPublicWitnessing: Boolean, showSmpw: Boolean) {
    // The top bar slot is empty, so only the content area draws anything, while innerPadding still
    // offsets the column from the space Screen reserves.
    Screen(
        topBar = { },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(innerPadding),
            verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.default),
            horizontalAlignment = Alignment.Start,
        ) {
            // Each row wraps its tap handler in remember keyed on onNavigate, so the handler
            // object changes only when the callback does.
            HGListItem(
                painter = painterResource(R.drawable.meeting),
                headline = stringResource(R.string.nav_meetings),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = remember(onNavigate) { { onNavigate(MeetingsScreenDestination) } })
            )

            // Only this row is conditional; the meetings, events and cleaning rows always appear,
            // in that order.
            if (showPublicWitnessing) {
                HGListItem(
                    painter = painterResource(R.drawable.public_witnessing),
                    headline = stringResource(R.string.schedules_public_witnessing_title),
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = remember(onNavigate) { { onNavigate(PublicWitnessingScreenDestination) } })
                )
            }

            HGListItem(
                painter = painterResource(R.drawable.events),
                headline = stringResource(R.string.schedules_events_title),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = remember(onNavigate) { { onNavigate(EventsScreenDestination) } })
            )

            HGListItem(
                painter = painterResource(R.drawable.cleaning),
                headline = stringResource(R.string.schedules_cleaning_title),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = remember(onNavigate) { { onNavigate(CleaningScheduleScreenDestination) } })
            )
        }
    }
}
