/*
 * Shows a search screen for territory addresses and sends the user to the chosen address. The
 * entry composable gets its view model through Koin and collects the view model's UI state. It
 * passes that state and a set of callbacks to a view that keeps no search data of its own. Typed
 * text and tag choices go back to the view model, and it publishes new state with the text,
 * results, loading flag and tags. The view draws the search field, a tag editor in a bottom sheet,
 * and a results panel from that state.
 */
package com.weldato.hourglasstime.ui.territories.address

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.SearchBarDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.androidx.compose.koinViewModel

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.destinations.TerritoryAddressScreenDestination
import com.weldato.hourglasstime.models.HGTag
import com.weldato.hourglasstime.models.TerritoryAddress
import com.weldato.hourglasstime.ui.common.HGHorizontalTagsView
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator

/**
 * This screen opens a chosen result as an existing address, using that address's
 * own territory and address ids.
 */
@Destination<RootGraph>
@Composable
fun TerritoryAddressSearchScreen(
    navigator: DestinationsNavigator,
) {

    // Koin hands back a view model tied to the current ViewModelStoreOwner, so recomposition
    // reuses one instance instead of starting a fresh search each time.
    val model = koinViewModel<TerritoryAddressSearchViewModel>()
    // Collection pauses while the lifecycle is below STARTED. Because `state` is a delegated
    // property, every read of it recomposes when the view model emits.
    val state by model.uiState.collectAsStateWithLifecycle()

    // All search changes go through the model, and only navigation is handled here.
    TerritoryAddressSearchView(
        uiState = state,
        onNavigateBack = { navigator.popBackStack() },
        onUpdateText = { model.onUpdateSearchText(it) },
        onUpdateTags = { model.onUpdateSelectedTags(it) },
        onSelectAddress = {
            navigator.navigate(
                TerritoryAddressScreenDestination(
                    isTerritoryBusiness = false,
                    territoryId = it.territoryId,
                    territoryAddressId = it.id
                )
            )
        }
    )

}

/**
 * Draws whatever state it receives and reports user actions through the callbacks. The only thing
 * it decides for itself is whether the tag editor is open.
 */
@Composable
fun TerritoryAddressSearchView(
    uiState: TerritoryAddressSearchViewModel.UIState,
    onNavigateBack: () -> Unit,
    onUpdateText: (String) -> Unit,
    onUpdateTags: (Set<HGTag>) -> Unit,
    onSelectAddress: (TerritoryAddress) -> Unit,
) {

    // Plain remember is not saved across activity recreation, so a recreated screen starts with
    // the tag editor closed.
    var showTagsEditor by remember { mutableStateOf(false) }

    // The sheet closes only after onSave has passed the edited tags to onUpdateTags. Dismissing it
    // closes it without sending any tags. The editor gets the selected tags sorted, and it also
    // gets every known tag to choose from.
    Screen(
        topBar = {
            val topAppBarColors = hgTopAppBarColors()
            TopAppBar(
                title = {
                    Text(text = stringResource(R.string.address_details))
                },
                navigationIcon = { NavigationIconBack { onNavigateBack() } },
                actions = {
                    IconButton(
                        onClick = { showTagsEditor = true },
                        content = { Icon(Icons.Default.Sell, null) }
                    )
                },
                colors = topAppBarColors,
            )
        },
        bottomSheet = {
            TerritoryAddressTagsEditor(
                uiState.selectedTags.sorted(),
                uiState.allTags,
                onSave = { selectedTags ->
                    onUpdateTags.invoke(selectedTags)
                    showTagsEditor = false
                }
            )
        },
        showBottomSheet = showTagsEditor,
        onDismissBottomSheet = { showTagsEditor = false },
    ) { innerPadding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(MaterialTheme.colorScheme.surface)
        ) {

            // Builds a docked search-bar look by hand from SearchBarDefaults values around a plain
            // text field.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                shape = SearchBarDefaults.dockedShape,
                color = MaterialTheme.colorScheme.surfaceContainerLow,
                tonalElevation = SearchBarDefaults.TonalElevation,
                shadowElevation = SearchBarDefaults.ShadowElevation,
            ) {
                // The fixed 56 dp height keeps the bar the same size whether it shows the hint or
                // typed text.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .height(56.dp)
                        .padding(start = 16.dp, end = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        Icons.Default.Search,
                        null,
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // weight(1f) gives the text area all the width left after the search icon.
                    // Inside the Box, the hint and the field sit on top of each other.
                    Box(
                        Modifier
                            .weight(1f)
                            .padding(start = 16.dp)
                    ) {
                        // BasicTextField has no placeholder of its own, so the hint is drawn
                        // underneath it and only while the text is empty.
                        if (uiState.searchText.isEmpty()) {
                            Text(
                                text = stringResource(R.string.search_hint),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyLarge
                            )
                        }
                        // The field is controlled: it shows uiState.searchText, so a keystroke
                        // appears only once the model puts it back into the state.
                        BasicTextField(
                            modifier = Modifier.fillMaxWidth(),
                            value = uiState.searchText,
                            onValueChange = { onUpdateText.invoke(it) },
                            textStyle = MaterialTheme.typography.bodyLarge.copy(color = MaterialTheme.colorScheme.onSurface),
                            singleLine = true,
                            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                        )
                    }
                }
            }

            // The panel appears when there are results or selected tags. Example: empty text, one
            // tag and no results still shows the tag row, the divider and an empty list. A loading
            // flag alone, with neither results nor tags, keeps the panel hidden.
            AnimatedVisibility(uiState.results.isNotEmpty() || uiState.selectedTags.isNotEmpty()) {
                Surface(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = 4.dp),
                    shape = SearchBarDefaults.dockedShape,
                    color = MaterialTheme.colorScheme.surface,
                    tonalElevation = SearchBarDefaults.TonalElevation,
                ) {
                    Column {
                        // The tag row appears only while tags are selected, so plain text searches
                        // go straight to the divider.
                        if (uiState.selectedTags.isNotEmpty()) {
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(start = 8.dp, top = 4.dp, end = 8.dp)) {
                                // Sorting here gives the tags the same order they have in the
                                // editor.
                                HGHorizontalTagsView(tags = uiState.selectedTags.sorted())
                            }
                        }

                        // The spinner sits above the list instead of replacing it, so earlier
                        // results stay visible while a search is running.
                        if (uiState.isLoading) {
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                contentAlignment = Alignment.Center) {
                                CircularProgressIndicator()
                            }
                        }
                        // Separates the tags and spinner from the scrolling results, using the
                        // search bar's own divider colour.
                        HorizontalDivider(
                            color = SearchBarDefaults.colors().dividerColor
                        )

                        // Placed last in the Column, the list fills the space left after the tag
                        // row, spinner and divider.
                        LazyColumn(
                            Modifier.fillMaxSize(),
                        ) {
                            // Each row passes its own TerritoryAddress to onSelectAddress, and the
                            // entry screen then navigates using that address's territoryId and id.
                            items(uiState.results) { result ->
                                TerritoryAddressListItem(
                                    address = result,
                                    onSelectAddress = { onSelectAddress.invoke(result) }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
