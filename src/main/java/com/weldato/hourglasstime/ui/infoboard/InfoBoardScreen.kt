/*
 * Builds the info board screen: a Koin view model's state flow is collected and handed to a view
 * that keeps no board data of its own, and the view's callbacks route user actions back into the
 * view model. The view draws an optional row of category tabs, a lazy list of item cards and a
 * pull-to-refresh indicator driven by the state's loading flag. It also shows PDFViewerDialog
 * whenever the state holds a selected item. Each card loads its thumbnail with Coil and switches
 * between spinner, image and error icon by the painter's state. A tap only calls the view model,
 * and the tabs or dialog change once the new state is emitted.
 */
package com.weldato.hourglasstime.ui.infoboard

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SecondaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImagePainter
import coil3.compose.rememberAsyncImagePainter
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.weldato.hourglasstime.models.HGInfoBoardItemLink
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.utils.HGLanguageGroupSelector
import com.weldato.hourglasstime.ui.utils.localizedShortDate
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun InfoBoardScreen(navigator: DestinationsNavigator) {
    val viewModel = koinViewModel<InfoBoardViewModel>()
    // Reading .value here makes the screen recompose on every emission, and the lifecycle-aware
    // collector stops collecting while the screen is below the started state.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle().value
    // The onRefresh lambda ignores its Boolean argument and calls getBoard(true) in every case.
    InfoBoardView(
        uiState = uiState,
        onRefresh = { viewModel.getBoard(true) },
        onSelectLanguageGroup = viewModel::onSelectLanguageGroup,
        onSelectCategory = viewModel::onSelectCategory,
        onSelectItem = viewModel::onSelectItem,
        onNavigateBack = { navigator.popBackStack() },
    )
}

/**
 * Everything shown comes from uiState; the only state kept here is the pull-refresh gesture state.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalMaterialApi::class)
@Composable
fun InfoBoardView(
    uiState: InfoBoardViewModel.UiState,
    onRefresh: (Boolean) -> Unit,
    onSelectLanguageGroup: (Int) -> Unit,
    onSelectCategory: (Int?) -> Unit,
    onSelectItem: (HGInfoBoardItemLink?) -> Unit,
    onNavigateBack: () -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = { NavigationIconBack(onNavigateBack) },
                actions = { HGLanguageGroupSelector(onSelectLanguageGroup) },
            )
        },
    ) { innerPadding ->
        val pullRefreshState = rememberPullRefreshState(uiState.loading, { onRefresh(true) })

        // pullRefresh sits before padding, so the drag is detected over the whole scaffold body,
        // while the indicator is placed inside the padded area.
        Box(modifier = Modifier
            .pullRefresh(pullRefreshState)
            .padding(innerPadding)
        ) {
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                // Categories
                if (uiState.categories.isNotEmpty()) {
                    // Tab 0 is the fixed "Alle" tab, so the category at list index i is tab i + 1.
                    // With category ids [5, 9] and 9 selected, indexOfFirst gives 1 and the tab is
                    // 2; with no selection it is 0. An id missing from the list gives -1 + 1 = 0,
                    // which puts the indicator on "Alle".
                    SecondaryScrollableTabRow(
                        selectedTabIndex = uiState.selectedCategoryId
                            ?.let { id -> uiState.categories.indexOfFirst { it.id == id } + 1 }
                            ?: 0,
                        modifier = Modifier.fillMaxWidth(),
                        edgePadding = 16.dp,
                    ) {
                        // This tab sends null, the same value that marks it as selected, so it
                        // must stay first for the index arithmetic above.
                        Tab(
                            selected = uiState.selectedCategoryId == null,
                            onClick = { onSelectCategory(null) },
                            text = { Text("Alle") },
                        )
                        // Tabs are emitted in list order, which the index computed above relies
                        // on.
                        uiState.categories.forEach { category ->
                            Tab(
                                selected = category.id == uiState.selectedCategoryId,
                                onClick = { onSelectCategory(category.id) },
                                text = { Text(category.name) },
                            )
                        }
                    }
                }

                // Content
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(8.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // Keys must be unique within the LazyColumn, so two items with the same id
                    // would make it throw. Stable keys also keep each card's remembered painter
                    // attached to its item when the list changes.
                    items(uiState.itemLInks, key = { "ibItem_${it.id}" }) { info ->
                        InfoBoardItemCard(
                            item = info,
                            onItemClick = { onSelectItem(info) },
                        )
                    }
                }
            }

            // Declared after the Column so it draws on top of the tabs and list.
            PullRefreshIndicator(uiState.loading, pullRefreshState, Modifier.align(Alignment.TopCenter))
        }
        // The dialog exists only while selectedItem is non-null, so dismissing it passes null to
        // onSelectItem, which is how it is closed.
        uiState.selectedItem?.let { item ->
            PDFViewerDialog(item, { onSelectItem(null) })
        }
    }
}

/**
 * onImageLoadFailure is optional and InfoBoardView does not pass it, so failures on the board are
 * only shown as the error icon.
 */
@Composable
fun InfoBoardItemCard(
    modifier: Modifier = Modifier,
    item: HGInfoBoardItemLink,
    onItemClick: () -> Unit,
    onImageLoadFailure: ((HGInfoBoardItemLink) -> Unit)? = null,
) {
    // The shadow and the Card share a 16dp shape so the shadow follows the rounded corners, and
    // clickable comes after them so the whole card area reacts to taps.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(16.dp),
            )
            .clickable(onClick = onItemClick),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant,
        ),
    ) {
        // The painter loads item.thumbUrl asynchronously and exposes its progress as a state flow,
        // which the next lines collect to pick what to draw.
        Column(modifier = Modifier.padding(8.dp)) {
            // Bild laden mit Coil
            val painter = rememberAsyncImagePainter(
                ImageRequest.Builder(LocalContext.current)
                    .data(item.thumbUrl)
                    .crossfade(true)
                    .build()
            )
            // Collecting the painter state recomposes this card each time the load moves between
            // its states.
            val state = painter.state.collectAsState().value

            // The fixed 200dp box keeps every card the same height whether it shows a spinner, an
            // image or the error icon. A fitted image that does not fill it leaves
            // surface-coloured bands.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp) // Feste Höhe für alle Bilder
                    .clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surface),
                contentAlignment = Alignment.Center
            ) {
                // The else branch covers the painter's remaining states, such as Empty, and leaves
                // the box blank.
                when (state) {
                    is AsyncImagePainter.State.Loading -> {
                        // Ladeanzeige
                        CircularProgressIndicator()
                    }

                    is AsyncImagePainter.State.Success -> {
                        // Bild anzeigen
                        Image(
                            painter = painter,
                            contentDescription = item.title,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Fit,
                        )
                    }

                    is AsyncImagePainter.State.Error -> {
                        // Fehler-Platzhalter
                        Icon(
                            painter = painterResource(android.R.drawable.ic_menu_report_image),
                            contentDescription = "?",
                            modifier = Modifier.size(60.dp),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
                        )
                        // Keyed on Unit, the effect runs once each time the Error branch enters
                        // the composition, not on every recomposition. It runs again if the state
                        // leaves Error and later returns to it, and does nothing when no callback
                        // was given.
                        LaunchedEffect(Unit) {
                            onImageLoadFailure?.invoke(item)
                        }
                    }

                    else -> {}
                }
            }
            Spacer(Modifier.height(10.dp))
            // Long titles are cut at two lines so the cards stay close in height.
            Text(
                text = item.title,
                maxLines = 2,
                style = MaterialTheme.typography.titleMedium,
            )
            // The creation date is formatted by localizedShortDate, not by the card.
            Text(
                text = localizedShortDate(item.createdAt),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
