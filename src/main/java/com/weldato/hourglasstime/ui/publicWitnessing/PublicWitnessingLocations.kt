/*
 * Shows a pull-to-refresh list of public witnessing locations, each followed by its months with a
 * badge counting available slots, and opens a detail screen when a month row is tapped. The
 * stateful entry gets its view model from Koin, collects the UI state in a lifecycle-aware way,
 * asks for the overview when it enters composition, and passes the state and a refresh callback to
 * a stateless view. Both the pull gesture and the spinner in the view follow the single loading
 * flag in that state.
 */
package com.weldato.hourglasstime.ui.publicWitnessing

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.destinations.PublicWitnessingDetailScreenDestination
import com.weldato.hourglasstime.ui.common.HGListItem
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.badgeLayout
import com.weldato.hourglasstime.ui.utils.localized
import com.ramcosta.composedestinations.spec.Direction
import org.koin.androidx.compose.koinViewModel

@Composable
fun PublicWitnessingLocations(onNavigate: (Direction) -> Unit) {
    val model: PublicWitnessingLocationsViewModel = koinViewModel()

    val uiState by model.uiState.collectAsStateWithLifecycle()
    // The key is the constant true, so recomposition never restarts the fetch. It runs again only
    // when this composable leaves composition and enters it again.
    LaunchedEffect(true) {
        model.getOverview()
    }

    PublicWitnessingLocationsView(
        uiState = uiState,
        onNavigate = onNavigate,
        onRefresh = model::getOverview
    )
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PublicWitnessingLocationsView(
    uiState: PublicWitnessingLocationsViewModel.PublicWitnessingUIState,
    onNavigate: (Direction) -> Unit,
    onRefresh: () -> Unit
) {
    // The same loading flag feeds the gesture state and the indicator. Pulling calls getOverview
    // on the view model, and the spinner stays visible until the state reports loading as false.
    val pullRefreshState = rememberPullRefreshState(
        uiState.loading,
        onRefresh
    )

    Box(
        Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .pullRefresh(pullRefreshState)
    ) {
        LazyColumn(
            Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The empty message appears only once loading has finished. During the first fetch the
            // list is still empty, and the user sees just the spinner instead of a premature "no
            // locations".
            if (!uiState.loading && uiState.monthSlots.isEmpty()) {
                item {
                    Text(
                        text = stringResource(R.string.no_locations),
                        modifier = Modifier.padding(16.dp),
                        style = MaterialTheme.typography.titleSmall
                    )
                }
            }

            // Each location is one lazy item holding its title and every month row. The rows
            // inside one location are therefore composed together, not lazily one by one. In each
            // pair, first is the month and second is its slot count.
            items(uiState.monthSlots) {locationSlots ->
                Text(
                    text = locationSlots.location.name,
                    style = MaterialTheme.typography.titleLarge
                )

                for (monthSlots in locationSlots.availableSlots) {
                    HGListItem(
                        painter = painterResource(id = R.drawable.public_witnessing),
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The destination receives the whole location object plus the
                                // month from the pair that was tapped, so the detail screen opens
                                // for exactly that location and month.
                                onNavigate(
                                    PublicWitnessingDetailScreenDestination(
                                        location = locationSlots.location,
                                        month = monthSlots.first
                                    )
                                )
                            },
                        headline = localized(monthSlots.first),
                        trailingContent = {
                            val slots = monthSlots.second

                            Text(
                                text = slots.toString(),
                                modifier = Modifier
                                    .background(
                                        if (slots > 0)
                                            HGTheme.localColors.darkGreen
                                        else
                                            Color.Red,
                                        CircleShape
                                    )
                                    .badgeLayout(25),
                                color = Color.White,
                                style = MaterialTheme.typography.titleSmall
                            )
                        }
                    )
                }
            }
        }

        // The indicator is declared after the LazyColumn inside the same Box, so it draws on top
        // of the list, pinned to the top centre.
        PullRefreshIndicator(
            refreshing = uiState.loading,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter)
        )
    }
}
