/*
 * Shows either a map or a web page for a URL, inline inside a Box or inside a fullscreen dialog,
 * with an overlaid button to switch between the two modes. The mode lives in saveable state owned
 * here, and the one shared mapView lambda is composed in whichever branch is active, so both modes
 * get the same arguments. The cameraPositionState and the isMoving state are held above both
 * branches and handed to MapView in either mode. Each switch also clears the my-location flag that
 * is passed to MapView.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MapType
import com.google.maps.android.compose.rememberCameraPositionState
import com.google.maps.android.data.geojson.GeoJsonFeature
import com.weldato.hourglasstime.R.drawable
import com.weldato.hourglasstime.models.LabeledPolygon
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.google.maps.android.compose.rememberUpdatedMarkerState

/**
 * The default contentMarkerInfo draws a standard marker tinted by markerHue at 60% opacity. It
 * remembers the info-window click lambda keyed on onInfoWindowClick and the marker detail, so the
 * lambda is rebuilt only when one of those changes.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun ExpandableMapOrUrlView(
    modifier: Modifier = Modifier,
    showMap: Boolean,
    url: String? = null,
    mapType: MapType,
    cameraPositionState: CameraPositionState = rememberCameraPositionState(),
    allBoundaries: List<List<LatLng>>?,
    sections: List<LabeledPolygon>?,
    mapLocations: List<MapLocationDetail<*>>,
    annotations: List<GeoJsonFeature>,
    onMapTypeChanges: (MapType) -> Unit,
    tileUrl: String? = null,
    tileUrl512: String? = null,
    tileAttribution: String? = null,
    buttonPositionLeft: Boolean = false,
    invertedShading: Boolean = false,
    startWithMyLocation: Boolean = false,
    setCameraPositionMoving: (Boolean) -> Unit,
    onExpand: () -> Unit = {},
    onCollapse: () -> Unit = {},
    onCameraMove: (CameraPosition) -> Unit = {},
    onInfoWindowClick: (MapLocationDetail<*>) -> Unit,
    contentMarkerInfo: @Composable (MapLocationDetail<*>) -> Unit = { markerTagInfo ->

        val updatedMarkerState = rememberUpdatedMarkerState(markerTagInfo.location.latLng)
        val icon = BitmapDescriptorFactory.defaultMarker(markerTagInfo.markerHue)
        Marker(
            state = updatedMarkerState,
            icon = icon,
            alpha = .6f,
            onInfoWindowClick = remember(onInfoWindowClick, markerTagInfo) { { _ -> onInfoWindowClick(markerTagInfo) } },
        )
    }, // To include custom icons etc
) {
    // Starts inline (false) and is saved across configuration changes.
    val isFullScreen = rememberSaveable { mutableStateOf(false) }
    // Seeded from startWithMyLocation only when first created, because rememberSaveable ignores
    // later changes to that parameter. Both mode buttons reset it to false.
    var myLocation by rememberSaveable { mutableStateOf(startWithMyLocation) }
    // Passed to MapView as initialCameraMoveDone as the MutableState itself, so MapView can read
    // and write it. Because it is held here rather than inside MapView, its value carries over
    // when the map moves between the inline and fullscreen branches.
    val isMoving = rememberSaveable { mutableStateOf(false) }

    // Wrapping MapView in a lambda keeps the long argument list in one place. The inline branch
    // and the dialog branch both call it, so the map is composed afresh wherever the active branch
    // puts it.
    val mapView = @Composable {
        MapView(
            mapType = mapType,
            cameraPositionState = cameraPositionState,
            initialCameraMoveDone = isMoving,
            allBoundaries = allBoundaries,
            sections = sections,
            mapLocations = mapLocations,
            annotations = annotations,
            onMapTypeChanges = onMapTypeChanges,
            tileUrl = tileUrl,
            tileUrl512 = tileUrl512,
            tileAttribution = tileAttribution,
            buttonPositionLeft = buttonPositionLeft,
            invertedShading = invertedShading,
            showMyLocationByDefault = myLocation,
            setCameraPositionMoving = setCameraPositionMoving,
            onInfoWindowClick = onInfoWindowClick,
            onCameraMove = onCameraMove,
            contentMarkerInfo = contentMarkerInfo,
        )
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // The branches exclude each other, so only one map or web view is in composition at a
        // time.
        if (isFullScreen.value) {
            // The dismiss handler is a no-op, so the only path shown here that leaves fullscreen
            // is the minimize button, which sets isFullScreen back to false.
            FullscreenDialog(onDismissRequest = {}) {
                if (showMap) {
                    mapView()
                } else {
                    // When showMap is false and url is null, only the button is drawn.
                    if (url != null) {
                        AndroidWebView(url, PaddingValues(), true, 50)
                    }
                }
                // Local state is updated before onCollapse is called, which is the reverse of the
                // order used by the expand button below.
                IconButton(
                    modifier = Modifier
                        .padding(HGTheme.localPaddings.default)
                        .align(Alignment.BottomCenter),
                    onClick = {
                        myLocation = false
                        isFullScreen.value = false
                        onCollapse()
                    },
                    colors = IconButtonDefaults.iconButtonColors(
                        containerColor = HGTheme.localColors.hgBrown,
                        contentColor = Color.White,
                    ),
                ) {
                    Icon(
                        painter = painterResource(drawable.arrows_minimize),
                        contentDescription = "Arrows minimize",
                    )
                }
            }
        } else {
            // Same content choice as the dialog, drawn inline in the Box.
            if (showMap) {
                mapView()
            } else {
                if (url != null) {
                    AndroidWebView(url, PaddingValues(), true, 50)
                }
            }
            // onExpand runs before the state flips to fullscreen, so the caller is notified before
            // the dialog is shown on the next recomposition.
            IconButton(
                modifier = Modifier.align(Alignment.BottomCenter),
                onClick = {
                    onExpand()
                    myLocation = false
                    isFullScreen.value = true
                },
                colors = IconButtonDefaults.iconButtonColors(
                    containerColor = HGTheme.localColors.hgBrown,
                    contentColor = Color.White,
                ),
            ) {
                Icon(
                    painter = painterResource(drawable.arrow_free),
                    contentDescription = "Arrow free",
                )
            }
        }
    }
}
