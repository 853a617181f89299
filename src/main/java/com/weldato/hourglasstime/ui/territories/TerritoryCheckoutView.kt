/*
 * Shows the territories that can be checked out and lets the user filter them by tag. A stateful
 * entry point gets a view model from Koin, collects its UI state and passes that state and the
 * view model's callbacks to a stateless layout. The top bar shows the active checkout tags and
 * opens a bottom sheet to edit them. Saving the sheet sends the chosen set back through
 * setCheckoutTags and closes the sheet. Tapping a row opens that territory's detail screen, and
 * pulling down calls onRefresh(true).
 */
package com.weldato.hourglasstime.ui.territories

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MediumTopAppBar
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.destinations.TerritoryDetailScreenDestination
import com.weldato.hourglasstime.models.HGPseudoTag
import com.weldato.hourglasstime.models.HGTag
import com.weldato.hourglasstime.models.Territory
import com.weldato.hourglasstime.models.TerritoryRecord
import com.weldato.hourglasstime.ui.common.HGHorizontalTagsView
import com.weldato.hourglasstime.ui.common.HGListItem
import com.weldato.hourglasstime.ui.common.HGTagView
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.utils.Either
import com.weldato.hourglasstime.ui.utils.Loading
import com.weldato.hourglasstime.ui.utils.formattedLocalDate
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.spec.Direction

import org.koin.compose.viewmodel.koinViewModel

@OptIn(ExperimentalMaterialApi::class)
@Destination<RootGraph>
@Composable
fun TerritoryCheckoutScreen(navigator: DestinationsNavigator)
{
    // The state is collected with the lifecycle, so updates are only read while the screen is at
    // least started.
    val model: TerritoryServantViewModel = koinViewModel()
    val uiState: State<TerritoryServantViewModel.UIState> = model.uiState.collectAsStateWithLifecycle()

    // The effect is keyed on Unit, so it runs once each time this branch enters composition, and
    // only when a signed-in user id is positive. It calls onRefresh with no argument, so it relies
    // on a default value for the Boolean that the pull-to-refresh path passes explicitly.
    if (uiState.value.authUserId > 0)
        LaunchedEffect(Unit) { model.onRefresh() }

    // While loading is true, Loading() replaces the whole screen, including the top bar and the
    // list.
    if (uiState.value.loading) {
        Loading()
    } else {
        // The callbacks are bound to this view model instance, so the stateless layout can be
        // previewed or tested with plain lambdas.
        TerritoryCheckoutStateless(
            uiState = uiState.value,
            onSaveTags = model::setCheckoutTags,
            onRefresh = model::onRefresh,
            onNavigate = { navigator.navigate(it) },
            onNavigateBack = { navigator.popBackStack() }
        )
    }
}

@OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class)
@Composable
fun TerritoryCheckoutStateless(
    uiState: TerritoryServantViewModel.UIState,
    onSaveTags: (Set<Either<HGTag, HGPseudoTag>>) -> Unit,
    onRefresh: (Boolean) -> Unit,
    onNavigate: (Direction) -> Unit,
    onNavigateBack: () -> Unit
) {
    // Whether the tag sheet is open is kept only in this composition, not in the view model. Both
    // saving and dismissing set it back to false.
    val tagSheetVisible = remember { mutableStateOf(false) }

    Screen(
        topBar = {
            MediumTopAppBar(
                title = { Text(stringResource(R.string.territory_select_checkout)) },
                navigationIcon = { NavigationIconBack({ onNavigateBack() }) },
                actions = {
                    if (uiState.checkoutTags.isNotEmpty()) {
                        // The filter button, which is the only way shown here to open the tag
                        // sheet, appears only when at least one checkout tag is set.
                        OutlinedButton(
                            onClick = { tagSheetVisible.value = true },
                            colors = ButtonDefaults.outlinedButtonColors().copy(containerColor = Color.Transparent)
                        ) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // At most three tags are shown; an ellipsis hints at the rest
                                uiState.checkoutTags.take(3).forEach { either ->
                                    val tag = either.leftOrNull ?: either.rightOrNull?.asTag
                                    // A pseudo tag whose asTag is null draws nothing but still
                                    // uses one of the three slots. With two real tags and one such
                                    // pseudo tag, only two chips appear.
                                    tag?.let { HGTagView(it) }
                                }
                                // The ellipsis appears only when some tags are hidden. With 4
                                // tags, three chips and "…" show; with exactly 3, no ellipsis is
                                // drawn.
                                if (uiState.checkoutTags.size > 3) {
                                    Text("…")
                                }
                            }
                        }
                    }
                },
                colors = hgTopAppBarColors()
            )
        },
        bottomSheet = {
            val checkoutTags = uiState.checkoutTags
            val allTerritoryTags = uiState.allTerritoryTags
            TerritoryTagFilterView(
                initial = checkoutTags,
                allTags = allTerritoryTags,
                onSave = { selected ->
                    onSaveTags(selected)
                    tagSheetVisible.value = false
                }
            )
        },
        showBottomSheet = tagSheetVisible.value,
        onDismissBottomSheet = { tagSheetVisible.value = false }
    ) { paddingValues ->
        val pullRefreshState = rememberPullRefreshState(uiState.loading, { onRefresh(true) })
        // The pullRefresh modifier wraps both the list and the indicator, so a drag on the list
        // drives the shared pullRefreshState.
        Box(Modifier.pullRefresh(pullRefreshState)) {
            TerritoryCheckoutView(
                uiState = uiState,
                padding = paddingValues,
                onCheckout = { territory ->
                    onNavigate(TerritoryDetailScreenDestination(territory.id))
                }
            )
            // The indicator is pushed down by the scaffold's top padding so it appears below the
            // app bar instead of behind it.
            PullRefreshIndicator(uiState.loading, pullRefreshState, Modifier.align(Alignment.TopCenter).padding(top = paddingValues.calculateTopPadding()))
        }
    }
}

/**
 * Renders each available record as a clickable row and reports the tapped row's territory to the
 * caller.
 */
@Composable
fun TerritoryCheckoutView(
    uiState: TerritoryServantViewModel.UIState,
    padding: PaddingValues = PaddingValues(0.dp),
    onCheckout: (Territory) -> Unit
) {
    // contentPadding comes from the scaffold, so the first and last rows are not hidden under the
    // bars.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = padding
    ) {
        // Keys must be unique within the list, so two records with the same id would make the lazy
        // list fail. The prefix keeps these keys apart from any other key scheme.
        items(
            items = uiState.availableRecords,
            key = { "availRec_${it.id}" }
        ) { record: TerritoryRecord ->
            val territory = uiState.territories[record.territoryId]
                ?: return@items

            // This row is built only when the record's territoryId is found in
            // uiState.territories. Otherwise the early return emits an empty item. When record.end
            // is null, no date line is shown.
            HGListItem(
                painter = painterResource(R.drawable.territory),
                modifier = Modifier.clickable { onCheckout(territory) },
                headline = stringResource(R.string.schedules_territory_territory),
                overline = territory.description,
                supportingText = record.end?.formattedLocalDate(),
                supportingContent = {
                    territory.tags?.let { HGHorizontalTagsView(tags = it) }
                }
            )
        }
    }
}
