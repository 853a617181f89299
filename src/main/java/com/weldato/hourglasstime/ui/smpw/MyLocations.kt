/*
 * Renders a scrolling page with a spiritual point card, a heading and one expandable section per
 * location, plus a fullscreen dialog that shows either one location's photo with pinch zoom or its
 * position on a map. The screen state comes in as an immutable value, and every change to it goes
 * back out through onUpdateUiState, with map settings also saved through onSaveMapSettings. What
 * the dialog shows is held in two local remembered values. The click handlers set one of them and
 * clear the other. When a location id is selected in the state, the list scrolls to that location
 * once and then clears the id through the callback.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Assignment
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.google.maps.android.compose.MapType
import com.halilibo.richtext.commonmark.Markdown
import com.halilibo.richtext.ui.material3.RichText
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.LabeledPolygon
import com.weldato.hourglasstime.ui.common.ExpandableSection
import com.weldato.hourglasstime.ui.common.ExternalImage
import com.weldato.hourglasstime.ui.common.FullscreenDialog
import com.weldato.hourglasstime.ui.common.MapLocationDetail
import com.weldato.hourglasstime.ui.common.MapView
import com.weldato.hourglasstime.ui.theme.HGTheme

@Composable
fun MyLocations(
    uiState: SmpwUiState.Ready.Information,
    onUpdateUiState: (SmpwUiState.Ready.Information) -> Unit,
    onSaveMapSettings: (mapType: MapType, isShadeInverted: Boolean) -> Unit,
) {

    // These two values decide what the dialog shows. Because the dialog checks the photo URL
    // first, each handler sets one value and sets the other to null, so the dialog never has to
    // choose between them.
    var showPhotoUrl by remember { mutableStateOf<String?>(null) }
    var showMapLocation by remember { mutableStateOf<SmpwUiState.Ready.Information.InfoLocation?>(null) }

    val listState = rememberLazyListState()
    // The effect below is keyed only on the selected id, and it calls onUpdateUiState after a
    // suspending scroll. Reading currentUiState gives it the latest state at that moment, so a
    // change made during the animation, such as a new mapType, is not overwritten by a copy of the
    // stale state captured at launch.
    val currentUiState by rememberUpdatedState(uiState)

    // The effect runs again when the id is reset to null by its own callback. That second run
    // returns early at the next line.
    LaunchedEffect(uiState.selectedLocationId) {
        val selectedLocationId = uiState.selectedLocationId ?: return@LaunchedEffect
        val selectedIndex = uiState.locations.indexOfFirst { it.id == selectedLocationId }
        if (selectedIndex >= 0) {
            // The two fixed items above the locations shift every index by two. For example, the
            // location at index 0 is list item 2.
            listState.animateScrollToItem(selectedIndex + 2) // Due to other content on page
        }
        // The id is cleared even when no location matches it, so an unknown id does not stay in
        // the state. Since forceExpanded compares against this id, the forced expansion also ends
        // here.
        onUpdateUiState(currentUiState.copy(selectedLocationId = null))
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .padding(HGTheme.localPaddings.default),
        state = listState,
        verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.default),
    ) {

        item(key = "spiritual-point") {
            Card(
                modifier = Modifier.fillMaxWidth(),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.secondaryContainer)
                        .padding(HGTheme.localPaddings.default),
                    horizontalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.default),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Default.Star, null)
                    Text(
                        text = stringResource(R.string.smpw_spiritual_point),
                        style = MaterialTheme.typography.titleLarge,
                    )
                }
                RichText(modifier = Modifier
                    .fillMaxWidth()
                    .padding(HGTheme.localPaddings.default)) {
                    // When spiritualPoint is null, the card shows the general_none string instead
                    // of empty markdown.
                    Markdown(uiState.spiritualPoint ?: stringResource(R.string.general_none))
                }
            }
        }

        item(key = "my-locations") {
            Text(
                text = stringResource(R.string.smpw_my_locations),
                style = MaterialTheme.typography.titleLarge,
            )
        }

        // Location ids serve as lazy list keys, so they must be unique within locations. Compose
        // rejects duplicate keys.
        items(uiState.locations, key = { it.id }) { location ->
            ExpandableSection(
                modifier = Modifier.fillMaxWidth(),
                title = location.description,
                forceExpanded = uiState.selectedLocationId == location.id,
                sectionTrailingContent = if (location.isAssigned) { {
                    Icon(
                        Icons.AutoMirrored.Filled.Assignment,
                        stringResource(R.string.smpw_assigned)
                    )
                } } else null
            ) {
                // The map button appears only for locations that have coordinates. The dialog's
                // map branch checks geoLocation again.
                if (location.geoLocation != null) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top,
                    ) {
                        IconButton(
                            onClick = {
                                showPhotoUrl = null
                                showMapLocation = location
                            },
                            content = { Icon(Icons.Default.Map, stringResource(R.string.smpw_show_map_location)) },
                        )
                    }
                }
                // A blank photo URL is treated the same as a missing one, both here and when the
                // dialog is shown.
                if (!location.photoUrl.isNullOrBlank()) {
                    ExternalImage(
                        modifier = Modifier.fillMaxSize()
                            .clickable(onClick = {
                                showPhotoUrl = location.photoUrl
                                showMapLocation = null
                            })
                            .padding(bottom = HGTheme.localPaddings.default),
                        url = location.photoUrl,
                        contentScale = ContentScale.FillWidth,
                        contentDescription = null,
                    )
                }
                RichText(modifier = Modifier.fillMaxWidth()) {
                    Markdown(location.notes)
                }
            }
        }
    }

    // The dialog is composed only while a non-blank photo URL or a map location is set. Clearing
    // both removes it, along with any zoom state inside it.
    if (!showPhotoUrl.isNullOrBlank() || showMapLocation != null) {
        FullscreenDialog(onDismissRequest = {
            showPhotoUrl = null
            showMapLocation = null
        }) {
            if (!showPhotoUrl.isNullOrBlank()) {
                // The let block gives a non-null local copy of the delegated state value for the
                // image.
                showPhotoUrl?.let { photoUrl ->
                    var photoOffset by remember { mutableStateOf(Offset.Zero) }
                    var photoZoom by remember { mutableFloatStateOf(1f) }
                    val state = rememberTransformableState { zoomChange, offsetChange, rotationChange ->
                        photoZoom = (photoZoom * zoomChange).coerceIn(1F, 100F)
                        photoOffset += offsetChange
                    }
                    ExternalImage(
                        modifier = Modifier.fillMaxSize()
                            .align(Alignment.Center)
                            .graphicsLayer(
                                scaleX = photoZoom,
                                scaleY = photoZoom,
                                translationX = photoOffset.x,
                                translationY = photoOffset.y,
                            )
                            .transformable(state),
                        url = photoUrl,
                        contentDescription = null,
                        placeholder = painterResource(R.drawable.map_24),
                        error = painterResource(R.drawable.baseline_block_24),
                    )
                }
            } else {
                // The non-null assertion holds because this branch is reached only when the photo
                // URL is blank. The outer condition then guarantees that showMapLocation is set.
                val location = showMapLocation!!
                // If the location has no coordinates, the dialog shows only the close button.
                location.geoLocation?.let { geoLocation ->
                    MapView(
                        mapType = uiState.mapType,
                        allBoundaries = null,
                        sections = emptyList<LabeledPolygon>(),
                        mapLocations = listOf(MapLocationDetail(
                            location.description,
                            location = geoLocation,
                            value = location,
                        )),
                        annotations = emptyList(),
                        onMapTypeChanges = { mapType ->
                            onUpdateUiState(uiState.copy(mapType = mapType))
                            onSaveMapSettings(mapType, uiState.invertedShading)
                        },
                        invertedShading = uiState.invertedShading,
                        setCameraPositionMoving = { },
                        onInfoWindowClick = { },
                    )
                }
            }
            // The close button is drawn over both the photo and the map. It clears both values,
            // just as dismissing the dialog does.
            IconButton(
                modifier = Modifier
                    .padding(HGTheme.localPaddings.default)
                    .align(Alignment.BottomCenter),
                onClick = {
                    showPhotoUrl = null
                    showMapLocation = null
                },
                colors = IconButtonDefaults.iconButtonColors(
                    containerColor = HGTheme.localColors.hgBrown,
                    contentColor = Color.White,
                ),
                content = { Icon(Icons.Default.Close, "Close") },
            )
        }
    }
}
