/*
 * Shows a scrollable list of events with pull-to-refresh, a back button and a language-group
 * selector in the top bar. EventsScreen gets the view model from Koin, collects its UI state and
 * hands that state and the view-model callbacks to the stateless EventsView. EventsView draws the
 * top bar, the event list and a refresh indicator driven by uiState.loading.
 */
package com.weldato.hourglasstime.ui.events

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Event
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.HGLanguageGroupSelector
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun EventsScreen(
    navigator: DestinationsNavigator
) {
    // koinViewModel scopes the instance to the current ViewModelStoreOwner, so the same view model
    // survives recomposition.
    val model = koinViewModel<EventsViewModel>()

    // Collection pauses while the lifecycle is below STARTED, and each new emission read through
    // state.value recomposes the view.
    val state = model.uiState.collectAsStateWithLifecycle()

    EventsView(
        uiState = state.value,
        events = state.value.events,
        onNavigateBack = {
            navigator.popBackStack()
        },
        onRefreshEvents = model::getEvents,
        onSelectLanguageGroup = model::onSelectLanguageGroup,
    )
}

@OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class)
@Composable
fun EventsView(
    uiState: EventsViewModel.EventsUIState,
    events: List<Event>,
    onNavigateBack: () -> Unit,
    onRefreshEvents: (refresh: Boolean) -> Unit,
    onSelectLanguageGroup: (Int) -> Unit
) {
    Screen(
        topBar = {
            TopAppBar(
                title = {
                    Text(text = stringResource(id = R.string.home_nav_item_events))
                },
                navigationIcon = {
                    NavigationIconBack(onNavigateBack)
                },
                actions = {
                    HGLanguageGroupSelector(onSelectLanguageGroup)
                },
                colors = hgTopAppBarColors()
            )
        }
    ) { paddings ->

        val pullRefreshState = rememberPullRefreshState(
            uiState.loading,
            {
                // A pull gesture asks for a refresh with true. The spinner then stays up for as
                // long as uiState.loading is true.
                onRefreshEvents(true)
            }
        )

        // pullRefresh picks up the LazyColumn's nested scroll, so pulling down past the top of the
        // list drives pullRefreshState.
        Box(modifier = Modifier.pullRefresh(pullRefreshState)) {
            LazyColumn(
                contentPadding = paddings,
                verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.tiny)
            ) {
                // Keys come from the event id, so rows keep their identity when the list changes.
                // Two events with the same id would give duplicate keys, which LazyColumn rejects.
                items(
                    key = { "event_${events[it].id}" },
                    count = events.size
                ) {
                    EventItemContent(events = events, index = it)
                }
            }
            // It is drawn after the list inside the Box, so it sits on top of the list at the top
            // centre.
            PullRefreshIndicator(
                uiState.loading,
                pullRefreshState,
                Modifier.align(Alignment.TopCenter)
            )
        }
    }
}
