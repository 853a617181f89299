/*
 * Shows the territory servant's screen: TerritoryServantScreen collects
 * TerritoryServantViewModel's state and passes the model's functions into the stateless
 * TerritoryServantView. The view draws one pull-to-refresh LazyColumn: search, open requests, the
 * servant's own territories, a request button, then enabled and disabled territories. The top bar
 * leads to address search, the check-out screen and the sort menu. At most one bottom sheet shows
 * at a time: the check-out sheet has priority over the request form. The trimmed search query is
 * applied here in the view to both territory sections, and every navigation goes out through
 * onNavigate as a Direction.
 */
package com.weldato.hourglasstime.ui.territories

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MediumTopAppBar
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.spec.Direction
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.destinations.TerritoryAddressSearchScreenDestination
import com.weldato.hourglasstime.destinations.TerritoryCheckoutScreenDestination
import com.weldato.hourglasstime.destinations.TerritoryDetailScreenDestination
import com.weldato.hourglasstime.models.Territory
import com.weldato.hourglasstime.models.TerritoryRequest
import com.weldato.hourglasstime.ui.common.HGHorizontalTagsView
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.publishers.SearchView
import com.weldato.hourglasstime.ui.utils.formattedLocalDate
import org.koin.compose.viewmodel.koinViewModel

/**
 * Registers the screen as a destination in the navigation library's root graph, so navigation can
 * reach it through a generated destination.
 */
@Destination<RootGraph>
@Composable
fun TerritoryServantScreen(navigator: DestinationsNavigator) {
    // Koin provides the view model for the current ViewModelStoreOwner, so it survives
    // recompositions and configuration changes.
    val model: TerritoryServantViewModel = koinViewModel()
    val uiState by model.uiState.collectAsStateWithLifecycle()

    // The refresh only starts once authUserId is positive, which means the session data has
    // reached the state. LaunchedEffect(Unit) runs once when this branch enters composition, so
    // later state changes recompose the screen without fetching again.
    if (uiState.authUserId > 0)
        LaunchedEffect(Unit) { model.onRefresh() }

    // checkedOutTo gives the display name of whoever holds a territory; when the model returns
    // null, no "checked out to" line is drawn for it.
    TerritoryServantView(
        uiState = uiState,
        errorMessage = model.errorMessage,
        checkedOutTo = { model.checkedOutTo(it)?.displayName },
        onRefresh = model::onRefresh,
        onChangeSort = model::onChangeSort,
        onChangeSearchQuery = model::onChangeSearchQuery,
        onSelectRequest = model::onSelectRequest,
        onDeleteRequest = model::deleteRequest,
        onCheckoutSheet = model::onCheckoutSheet,
        onCheckOut = model::checkOut,
        onRequestSheet = model::onRequestSheet,
        onRequestTerritory = model::onRequestTerritory,
        onNavigate = { navigator.navigate(it) },
        onNavigateBack = { navigator.popBackStack() }
    )
}

/**
 * The territory servant's overview: open requests (tapping one opens the check-out sheet for the
 * requester), the servant's own territories, then every enabled and every disabled territory.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class)
@Composable
fun TerritoryServantView(
    uiState: TerritoryServantViewModel.UIState,
    errorMessage: String?,
    checkedOutTo: (Territory) -> String?,
    onRefresh: (Boolean) -> Unit,
    onChangeSort: (TerritoryServantViewModel.ListSort) -> Unit,
    onChangeSearchQuery: (String) -> Unit,
    onSelectRequest: (TerritoryRequest?) -> Unit,
    onDeleteRequest: (TerritoryRequest) -> Unit,
    onCheckoutSheet: (Boolean) -> Unit,
    onCheckOut: (Territory) -> Unit,
    onRequestSheet: (Boolean) -> Unit,
    onRequestTerritory: (TerritoryRequest) -> Unit,
    onNavigate: (Direction) -> Unit,
    onNavigateBack: () -> Unit
) {
    // showBottomSheet is true if either sheet flag is set, and dismissing the sheet clears both
    // flags, whichever one was open.
    Screen(
        topBar = {
            MediumTopAppBar(
                title = `ComposableSingletons$TerritoryServantView`.`lambda$_1959624502`,
                navigationIcon = { NavigationIconBack { onNavigateBack() } },
                actions = {
                    IconButton(onClick = { onNavigate(TerritoryAddressSearchScreenDestination) }) {
                        Icon(Icons.Default.Search, contentDescription = stringResource(R.string.search_hint))
                    }
                    if (uiState.canViewTerritories) {
                        // The check-out screen action only appears when the state allows viewing
                        // territories.
                        IconButton(onClick = { onNavigate(TerritoryCheckoutScreenDestination) }) {
                            Icon(painterResource(R.drawable.territory), contentDescription = stringResource(R.string.schedules_territory_checkout))
                        }
                    }
                    TerritorySortMenu(uiState.sort, onChangeSort)
                },
                colors = hgTopAppBarColors()
            )
        },
        bottomSheet = {
            if (uiState.showCheckoutSheet) {
                // Tapping a territory checks it out to the selected request's publisher.
                TerritoryCheckoutView(uiState = uiState, onCheckout = onCheckOut)
            } else if (uiState.showRequestSheet) {
                // The request is built with the servant's own authUserId and passed on first. The
                // sheet is then closed right away, without waiting for the save result.
                TerritoryRequestForm { notes ->
                    onRequestTerritory(TerritoryRequest(userId = uiState.authUserId, notes = notes))
                    // Closing here does not depend on the save succeeding; a failed save is not
                    // kept open in the form.
                    onRequestSheet(false)
                }
            }
        },
        showBottomSheet = uiState.showCheckoutSheet || uiState.showRequestSheet,
        onDismissBottomSheet = {
            onCheckoutSheet(false)
            onRequestSheet(false)
        },
        errorMessage = errorMessage
    ) { paddingValues ->
        val pullRefreshState = rememberPullRefreshState(uiState.loading, { onRefresh(true) })
        // Trimmed once and used by both territory filters below, while SearchView gets the
        // untrimmed text so typing is not changed. A trimmed empty query matches every
        // description.
        val query = uiState.searchQuery.trim()
        // The pull gesture calls onRefresh(true), which forces a fresh fetch, while the automatic
        // refresh on entry uses the default.
        Box(Modifier.pullRefresh(pullRefreshState)) {
            LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = paddingValues) {
                item(key = "search") { SearchView(uiState.searchQuery, onChangeSearchQuery) }

                if (uiState.requests.isNotEmpty()) {
                    item(key = "requestsTitle", content = `ComposableSingletons$TerritoryServantView`.`lambda$167899555`)
                    // Keys carry a section prefix, so a request and a territory with the same id,
                    // such as "request_5" and "territory_5", never clash in the one LazyColumn.
                    // Tapping a row selects the request.
                    items(uiState.requests, key = { "request_${it.id}" }) { request ->
                        ListItem(
                            modifier = Modifier.clickable { onSelectRequest(request) },
                            overlineContent = request.requested?.formattedLocalDate()?.let { { Text(it) } },
                            headlineContent = { Text(uiState.users.firstOrNull { it.id == request.userId }?.displayName ?: "") },
                            supportingContent = { Text(request.notes) },
                            trailingContent = {
                                IconButton(onClick = { onDeleteRequest(request) }, enabled = !uiState.loading) {
                                    // The delete button is disabled while anything is loading. The
                                    // headline above looks up the requester by userId among
                                    // uiState.users and shows empty text when no user matches.
                                    Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.general_delete))
                                }
                            }
                        )
                    }
                }

                // This section and its title only appear when the servant holds territories. Each
                // row is a territory assignment: it opens details by territoryId and passes its
                // territory to the shared row.
                if (uiState.myTerritories.isNotEmpty()) {
                    item(key = "myTitle", content = `ComposableSingletons$TerritoryServantView`.`lambda$561017036`)
                    items(uiState.myTerritories, key = { "my_${it.id}" }) { user ->
                        TerritoryServantItem(
                            territory = user.territory,
                            onClick = { onNavigate(TerritoryDetailScreenDestination(user.territoryId)) }
                        ) {
                            // Assignments without a start date show no return-by line.
                            user.start?.let { TerritoryReturnBy(startDate = it) }
                        }
                    }
                }
                // The button follows the state's own rule, so it is hidden, for example, while a
                // load is in flight.
                if (uiState.showRequestButton) {
                    item(key = "requestButton") {
                        Button(onClick = { onRequestSheet(true) }, modifier = Modifier.padding(16.dp)) {
                            Text(stringResource(R.string.schedules_territory_request))
                        }
                    }
                }

                // This title is always shown, even when the filter leaves no enabled territory.
                item(key = "territoriesTitle", content = `ComposableSingletons$TerritoryServantView`.`lambda$1942177323`)
                // Example: the query " ridge " is trimmed to "ridge" and keeps a territory
                // described as "North Ridge", since case is ignored.
                items(
                    uiState.enabledTerritories.filter { it.description.contains(query, ignoreCase = true) },
                    key = { "territory_${it.id}" }
                ) { territory ->
                    TerritoryServantItem(
                        territory = territory,
                        onClick = { onNavigate(TerritoryDetailScreenDestination(territory.id)) }
                    ) {
                        checkedOutTo(territory)?.let { Text(stringResource(R.string.schedules_territory_checked_out_to, it)) }
                    }
                }

                // The disabled title and rows are only added when at least one disabled territory
                // passes the same filter.
                val disabled = uiState.disabledTerritories.filter { it.description.contains(query, ignoreCase = true) }
                if (disabled.isNotEmpty()) {
                    item(key = "disabledTitle") {
                        HorizontalDivider()
                        `ComposableSingletons$TerritoryServantView`.`lambda$1391311472`(this)
                    }
                    items(disabled, key = { "disabled_${it.id}" }) { territory ->
                        TerritoryServantItem(
                            territory = territory,
                            onClick = { onNavigate(TerritoryDetailScreenDestination(territory.id)) }
                        )
                    }
                }
            }
            // Moved down by the top padding so the indicator appears below the app bar instead of
            // behind it.
            PullRefreshIndicator(
                uiState.loading,
                pullRefreshState,
                Modifier.align(Alignment.TopCenter).padding(top = paddingValues.calculateTopPadding())
            )
        }
    }
}

/**
 * One territory row shared by every territory section: the description, its tags if any, and then
 * whatever the caller adds under them, which is empty by default.
 */
@Composable
private fun TerritoryServantItem(
    territory: Territory,
    onClick: () -> Unit,
    supporting: @Composable () -> Unit = {}
) {
    // The whole row is clickable, so a tap anywhere opens the destination the caller chose.
    ListItem(
        modifier = Modifier.clickable(onClick = onClick),
        leadingContent = `ComposableSingletons$TerritoryServantView`.`lambda$108967513`,
        headlineContent = { Text(territory.description) },
        supportingContent = {
            Column {
                // When tags is null, no tag row is drawn.
                territory.tags?.let { HGHorizontalTagsView(tags = it) }
                supporting()
            }
        }
    )
}
