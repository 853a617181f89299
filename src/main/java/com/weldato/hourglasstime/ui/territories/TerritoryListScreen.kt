/*
 * Shows the territories screen with several parts: the user's checked-out territories with a
 * return-by hint, their pending territory requests with delete buttons, a request button and, when
 * canViewAll is set, a searchable list of all territories. TerritoryListScreen gets
 * TerritoryListViewModel from Koin, collects its uiState and passes each field and model callback
 * to TerritoryListView. TerritoryListView draws everything in one LazyColumn under
 * pull-to-refresh. Tapping any territory navigates to TerritoryDetailScreenDestination with its
 * id. The request sheet opens and closes through onRequestSheet, and TerritoryRequestForm hands
 * the typed note to onRequestTerritory.
 */
package com.weldato.hourglasstime.ui.territories

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MediumTopAppBar
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
import com.weldato.hourglasstime.destinations.TerritoryDetailScreenDestination
import com.weldato.hourglasstime.models.Territory
import com.weldato.hourglasstime.models.TerritoryRequest
import com.weldato.hourglasstime.ui.common.CircularIcon
import com.weldato.hourglasstime.ui.common.HGHorizontalTagsView
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.publishers.SearchView
import com.weldato.hourglasstime.ui.utils.formattedLocalDate
import org.koin.compose.viewmodel.koinViewModel

/**
 * Registers the screen in the root navigation graph of compose-destinations, which supplies the
 * navigator.
 */
@Destination<RootGraph>
@Composable
fun TerritoryListScreen(navigator: DestinationsNavigator) {
    val model: TerritoryListViewModel = koinViewModel()
    // Collection pauses while the screen's lifecycle is below started, so hidden screens do not
    // keep collecting.
    val uiState by model.uiState.collectAsStateWithLifecycle()

    // Reloads each time the list comes back into composition, e.g. after a check-out or return.
    if (uiState.authUserId > 0)
        // Because the effect sits inside the if, it starts only once authUserId turns positive, so
        // the first load waits for the session.
        LaunchedEffect(Unit) { model.onRefresh() }

    // The view receives plain values and lambdas; navigation is wrapped in lambdas, so the view
    // never touches the navigator.
    TerritoryListView(
        uiState = uiState,
        errorMessage = model.errorMessage,
        onRefresh = model::onRefresh,
        onChangeSearchQuery = model::onChangeSearchQuery,
        onRequestSheet = model::onRequestSheet,
        onRequestTerritory = model::onRequestTerritory,
        onDeleteRequest = model::onDeleteRequest,
        onNavigate = { navigator.navigate(it) },
        onNavigateBack = { navigator.popBackStack() }
    )
}

/**
 * The opt-ins cover the material pull-refresh API and MediumTopAppBar, both marked experimental by
 * their libraries.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class)
@Composable
fun TerritoryListView(
    uiState: TerritoryListViewModel.UIState,
    errorMessage: String?,
    onRefresh: (Boolean) -> Unit,
    onChangeSearchQuery: (String) -> Unit,
    onRequestSheet: (Boolean) -> Unit,
    onRequestTerritory: (String) -> Unit,
    onDeleteRequest: (TerritoryRequest) -> Unit,
    onNavigate: (Direction) -> Unit,
    onNavigateBack: () -> Unit
) {
    // The request sheet's visibility follows uiState.showRequestSheet, and dismissing it reports
    // false through onRequestSheet instead of hiding it locally.
    Screen(
        topBar = {
            MediumTopAppBar(
                title = { Text(stringResource(R.string.schedules_territory_territories)) },
                navigationIcon = { NavigationIconBack { onNavigateBack() } },
                colors = hgTopAppBarColors()
            )
        },
        bottomSheet = { TerritoryRequestForm(onRequestTerritory) },
        showBottomSheet = uiState.showRequestSheet,
        onDismissBottomSheet = { onRequestSheet(false) },
        errorMessage = errorMessage
    ) { paddingValues ->
        val pullRefreshState = rememberPullRefreshState(uiState.loading, { onRefresh(true) })
        // Pulling calls onRefresh(true), forcing a reload, while the indicator follows
        // uiState.loading.
        Box(Modifier.pullRefresh(pullRefreshState)) {
            // contentPadding applies the scaffold padding inside the list, so items can scroll
            // under the app bar but start below it.
            LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = paddingValues) {
                item(key = "myTitle") { TerritoryListTitle(stringResource(R.string.schedules_territory_my_territories)) }
                // The empty message waits until loading ends so it does not flash while the list
                // is still arriving.
                if (uiState.myTerritories.isEmpty() && !uiState.loading) {
                    item(key = "myEmpty") {
                        Text(
                            stringResource(R.string.schedules_territory_no_territories_checked_out),
                            modifier = Modifier.padding(horizontal = 16.dp)
                        )
                    }
                }
                // Keys carry a section prefix because one territory id can appear both here and in
                // the full list, and LazyColumn keys must be unique.
                items(uiState.myTerritories, key = { "my_${it.id}" }) { user ->
                    TerritoryListItem(
                        territory = user.territory,
                        overline = user.start?.formattedLocalDate()?.let {
                            // The overline appears only when the check-out has a start date.
                            stringResource(R.string.schedules_territory_checked_out, it)
                        },
                        onClick = { onNavigate(TerritoryDetailScreenDestination(user.territoryId)) }
                    ) {
                        // The return-by hint needs a start date to work from, so it is omitted
                        // without one.
                        user.start?.let { TerritoryReturnBy(startDate = it) }
                    }
                }

                if (uiState.myRequests.isNotEmpty()) {
                    item(key = "requestsTitle") {
                        TerritoryListTitle(stringResource(R.string.schedules_territory_requests_for_territory))
                    }
                    // A request without a requested date gets no overline at all rather than an
                    // empty one.
                    items(uiState.myRequests, key = { "request_${it.id}" }) { request ->
                        ListItem(
                            overlineContent = request.requested?.formattedLocalDate()?.let { { Text(it) } },
                            headlineContent = { Text(request.notes) },
                            trailingContent = {
                                IconButton(onClick = { onDeleteRequest(request) }, enabled = !uiState.loading) {
                                    Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.general_delete))
                                }
                            }
                        )
                    }
                }
                if (uiState.showRequestButton) {
                    item(key = "requestButton") {
                        Button(onClick = { onRequestSheet(true) }, modifier = Modifier.padding(16.dp)) {
                            Text(stringResource(R.string.schedules_territory_request))
                        }
                    }
                }

                // Divider, title and search box share one item, so they scroll as a unit and keep
                // a single key.
                if (uiState.canViewAll) {
                    item(key = "allTitle") {
                        HorizontalDivider()
                        TerritoryListTitle(stringResource(R.string.schedules_territory_territories))
                        SearchView(uiState.searchQuery, onChangeSearchQuery)
                    }
                    items(uiState.territories, key = { "territory_${it.id}" }) { territory ->
                        TerritoryListItem(
                            territory = territory,
                            overline = null,
                            onClick = { onNavigate(TerritoryDetailScreenDestination(territory.id)) }
                        )
                    }
                }
            }
            // Drawn after the list so it sits on top, and pushed down by the top padding so it
            // appears below the app bar.
            PullRefreshIndicator(
                uiState.loading,
                pullRefreshState,
                Modifier.align(Alignment.TopCenter).padding(top = paddingValues.calculateTopPadding())
            )
        }
    }
}

@Composable
private fun TerritoryListTitle(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleMedium,
        modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp)
    )
}

@Composable
internal fun TerritoryListItem(
    territory: Territory,
    overline: String?,
    onClick: () -> Unit,
    supporting: @Composable () -> Unit = {}
) {
    // The whole row is clickable; callers decide where a tap leads.
    ListItem(
        modifier = Modifier.clickable(onClick = onClick),
        leadingContent = { CircularIcon(painterResource(R.drawable.territory), "") },
        overlineContent = overline?.let { { Text(it) } },
        headlineContent = { Text(territory.description) },
        supportingContent = {
            Column {
                // Tags show only when the territory has a tag list; the caller's supporting
                // content goes below them.
                territory.tags?.let { HGHorizontalTagsView(tags = it) }
                supporting()
            }
        }
    )
}

/**
 * A request for a territory, with an optional note for the territory servant.
 */
@Composable
internal fun TerritoryRequestForm(onRequestTerritory: (String) -> Unit) {
    // The note lives only in this composable's remembered state, so it is lost once the form
    // leaves composition.
    var notes by remember { mutableStateOf("") }
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(stringResource(R.string.schedules_territory_request), style = MaterialTheme.typography.titleLarge)
        OutlinedTextField(
            value = notes,
            onValueChange = { notes = it },
            label = { Text(stringResource(R.string.userinfo_emergency_notes)) },
            modifier = Modifier.fillMaxWidth()
        )
        // Submitting passes the note as it stands; the form itself neither closes the sheet nor
        // clears the field.
        Button(onClick = { onRequestTerritory(notes) }, modifier = Modifier.align(Alignment.End)) {
            Text(stringResource(R.string.schedules_territory_request))
        }
    }
}
