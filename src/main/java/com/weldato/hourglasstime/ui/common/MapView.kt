/*
 * Renders a Google Map with optional custom raster tiles, shaded or filled boundary polygons,
 * labeled section polygons, GeoJSON point labels and line strings, and caller-supplied markers,
 * plus overlay buttons for location permission, map type and external directions. Boundaries,
 * annotations and locations feed one remembered bounds box that the camera is fitted to once,
 * after the map reports a non-zero size. Location permission moves through a chain of flags: a
 * request flag triggers the system dialog, the result updates the permission state, and that state
 * both enables the my-location layer and may move the camera to the last known location. The
 * auto-move flag can be supplied by the caller so a shared flag keeps the fit from running again.
 */
package com.weldato.hourglasstime.ui.common

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.net.Uri
import android.view.MotionEvent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.motionEventSpy
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.compose.CameraPositionState
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.MapType
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerComposable
import com.google.maps.android.compose.Polygon
import com.google.maps.android.compose.Polyline
import com.google.maps.android.compose.TileOverlay
import com.google.maps.android.compose.rememberCameraPositionState
import com.google.maps.android.compose.rememberTileOverlayState
import com.google.maps.android.data.geojson.GeoJsonFeature
import com.google.maps.android.data.geojson.GeoJsonLineString
import com.google.maps.android.data.geojson.GeoJsonPoint
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.LabeledPolygon
import com.weldato.hourglasstime.ui.territories.PolygonLabel
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.HGCachedTileProvider
import com.weldato.hourglasstime.ui.utils.HGUrlTileProvider
import com.weldato.hourglasstime.ui.utils.allPointsToBounds
import com.weldato.hourglasstime.ui.utils.annotationsToBounds
import com.weldato.hourglasstime.ui.utils.getColor
import com.weldato.hourglasstime.ui.utils.getPropertyOrNull
import com.google.maps.android.compose.rememberUpdatedMarkerState
import kotlinx.coroutines.flow.first

/**
 * This composable is a wrapper around Google Map Compose. It adds custom tile overlays with attribution,
 * boundaries, sections and GeoJSON annotations.
 * This is also supporting our custom markers (MapLocationDetail)
 */
@SuppressLint("MissingPermission")
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun MapView(
    mapType: MapType,
    cameraPositionState: CameraPositionState = rememberCameraPositionState(),
    initialCameraMoveDone: MutableState<Boolean>? = null,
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
    showMyLocationByDefault: Boolean = false,
    setCameraPositionMoving: (Boolean) -> Unit,
    onInfoWindowClick: (MapLocationDetail<*>) -> Unit,
    onCameraMove: (CameraPosition) -> Unit = {},
    contentMarkerInfo: @Composable (location: MapLocationDetail<*>) -> Unit = { detail ->
        Marker(
            state = rememberUpdatedMarkerState(detail.location.latLng),
            alpha = 0.6f,
            icon = BitmapDescriptorFactory.defaultMarker(detail.markerHue),
            onInfoWindowClick = { onInfoWindowClick(detail) }
        )
    },
) {
    val context = LocalContext.current
    // Starts from the current runtime grant so an already-permitted app skips the prompt; this
    // state drives the my-location layer, the button offset and the visibility of the permission
    // button.
    var hasFinePermission = remember {mutableStateOf(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)}
    // Set to true by the button or the default-location effect and reset right after the launcher
    // fires, so each later tap can raise the dialog again.
    val requestLocationPermission = remember { mutableStateOf(false) }
    // Ensures the automatic prompt for showMyLocationByDefault is raised at most once while this
    // composable stays remembered, even if the user denies it.
    val locationPromptHandled = remember { mutableStateOf(false) }
    // Once true, the camera is not recentred on the device location again, so later permission or
    // key changes don't yank the view.
    val movedToMyLocation = remember { mutableStateOf(false) }
    val fusedLocationClient = remember {
        LocationServices.getFusedLocationProviderClient(context)
    }
    // A caller-provided flag is shared with the caller; otherwise a saveable flag survives
    // configuration changes so the fit-to-bounds does not re-run after rotation.
    val cameraMovedAutomatically = initialCameraMoveDone ?: rememberSaveable { mutableStateOf(false) }

    // Asks for fine and coarse location together; a grant of either one sets the permission state
    // to true, and a full denial leaves it unchanged.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        when {
            permissions.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false) -> {
                hasFinePermission.value = true
            }

            permissions.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false) -> {
                hasFinePermission.value = true
            }

            else -> {
            }
        }
    }

    // With boundaries present, only they define the box and annotations and locations are ignored.
    // Otherwise annotation extents and every location are merged, e.g. no annotations and
    // locations at (10,20) and (12,25) give southwest (10,20), northeast (12,25). With neither,
    // null is returned instead of calling build on an empty builder, which would throw.
    val bounds = remember(allBoundaries, annotations, mapLocations) {
        if (allBoundaries != null) {
            allBoundaries.allPointsToBounds()
        } else {
            LatLngBounds.Builder().apply {
                if (annotations.isNotEmpty()) {
                    annotations.annotationsToBounds().also {
                        include(it.northeast)
                        include(it.southwest)
                    }
                }
                mapLocations.forEach {
                    include(it.location.latLng)
                }
            }.run{ takeIf { annotations.isNotEmpty()||mapLocations.isNotEmpty() }?.build()}
        }
    }
    // Stays IntSize.Zero until the first layout pass; the camera fit waits on this because
    // newLatLngBounds with explicit dimensions needs the real view size.
    val mapSize = remember { mutableStateOf(IntSize.Zero) }
    val mapProperties = remember(
        hasFinePermission.value, mapType
    ) {
        // When any tile URL is given the base map type is NONE so only the custom tile overlay
        // shows beneath the shapes; the mapType argument then has no visible effect.
        MapProperties(
            mapType = if (tileUrl==null && tileUrl512 == null) mapType else MapType.NONE,
            isMyLocationEnabled = hasFinePermission.value
        )
    }
    val uriHandler = LocalUriHandler.current
    val tileProvider = remember(tileUrl512, tileUrl){
        when {
            // The 512-pixel template wins when both are set; either one is wrapped in the caching
            // provider, and null means no overlay and no attribution.
            tileUrl512 != null -> HGCachedTileProvider(HGUrlTileProvider(512,512,tileUrl512))
            tileUrl != null -> HGCachedTileProvider(HGUrlTileProvider(urlTemplate=tileUrl))
            else -> null
        }

    }
    val tileState = rememberTileOverlayState()
    Box(modifier = Modifier.fillMaxSize()) {
        GoogleMap(
            modifier = Modifier
                .motionEventSpy { event ->
                    when (event.action) {
                        // Only press and release are reported, so the caller sees "moving" from
                        // first touch to lift; other actions such as move or cancel are ignored.
                        MotionEvent.ACTION_DOWN -> setCameraPositionMoving(true)
                        MotionEvent.ACTION_UP -> setCameraPositionMoving(false)
                    }
                }
                .matchParentSize()
                .onGloballyPositioned { coordinates ->
                    mapSize.value = IntSize(coordinates.size.width, coordinates.size.height)
                },
            cameraPositionState = cameraPositionState,
            properties = mapProperties,
        ){
            // A negative zIndex keeps the tile layer below every polygon, polyline and marker
            // drawn in this map.
            tileProvider?.let {
                TileOverlay(
                    state = tileState,
                    tileProvider = tileProvider,
                    fadeIn = false,
                    zIndex = -10f)
            }
            if (allBoundaries != null) {
                if (invertedShading) {
                    // The outer ring spans latitudes ±85, about the Web Mercator limit, and
                    // longitudes just short of ±180, with intermediate vertices keeping each edge
                    // well under 180 degrees so it runs the intended way; the boundaries become
                    // holes, leaving only them unshaded. The very high zIndex puts this mask above
                    // the other shapes.
                    Polygon(
                        points = listOf(
                            LatLng(85.0,90.0),
                            LatLng(85.0,0.1),
                            LatLng(85.0,-90.0),
                            LatLng(85.0,-179.9),
                            LatLng(0.0,-179.9),
                            LatLng(-85.0,-179.9),
                            LatLng(-85.0,-90.0),
                            LatLng(-85.0,0.1),
                            LatLng(-85.0,90.0),
                            LatLng(-85.0,179.9),
                            LatLng(0.0,179.9),
                            LatLng(85.0,179.9)
                            ),
                        holes = allBoundaries,
                        fillColor = Color.LightGray.copy(alpha = 0.85f),
                        strokeColor = HGTheme.localColors.googleMapStrokeColor,
                        zIndex = 9999f
                    )
                } else {
                    // Without inverted shading each boundary ring is drawn as its own filled
                    // polygon in theme colours.
                    allBoundaries.forEach { country ->
                        Polygon(
                            points = country,
                            fillColor = HGTheme.localColors.googleMapFillColor,
                            strokeColor = HGTheme.localColors.googleMapStrokeColor
                        )
                    }
                }
            }
            // Each section is drawn with its own fill, stroke and width; a label is added only
            // when the section carries text.
            sections?.forEach { segment ->

                Polygon(
                    points = segment.points,
                    fillColor = segment.fillColor,
                    strokeColor = segment.strokeColor,
                    strokeWidth = segment.strokeWidth
                )
                segment.text?.let { text->
                    PolygonLabel(
                        text = text,
                        polygonPoints = segment.points,
                        cameraPositionState = cameraPositionState
                    )

                }
            }
            // Draw annotations
            annotations.forEach {
                // Only points and line strings are rendered; any other GeoJSON geometry is
                // skipped.
                when (val geometry = it.geometry) {
                    is GeoJsonPoint -> {
                        // Points without a "text" property produce nothing. The whole annotation
                        // list is passed as keys so the label bitmap is re-rendered whenever the
                        // list changes, and the centre anchor places the label on the point
                        // itself.
                        it.getPropertyOrNull("text")
                            ?.let { text ->
                                    MarkerComposable(
                                        *annotations.toTypedArray(),
                                        state = rememberUpdatedMarkerState(geometry.coordinates),
                                        anchor = Offset(0.5f, 0.5f)
                                    ) {
                                        Card(
                                            shape = RoundedCornerShape(4.dp),
                                            colors = CardDefaults.cardColors(
                                                containerColor = Color.White.copy(alpha = 0.5f)
                                            ),
                                            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                                        ) {
                                            Text(
                                                text = text,
                                                modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
                                                color = it.getColor(Color.Black)
                                            )
                                        }
                                    }
                                }
                    }

                    is GeoJsonLineString -> {
                        Polyline(
                            points = geometry.coordinates,
                            color = it.getColor(Color.Blue),
                        )
                    }

                    else -> Unit
                }
            }
            // Fit the camera to the bounds once the map has a size
            LaunchedEffect(bounds, mapSize) {
                // Skips when there is nothing to fit or when the camera was already positioned
                // automatically, including by the device-location move below, which also sets this
                // flag.
                if (bounds == null || cameraMovedAutomatically.value) return@LaunchedEffect
                // Suspends until the layout callback has stored a non-zero size, then uses that
                // size with zero padding so the bounds fill the whole map view.
                val size = snapshotFlow { mapSize.value }.first { it != IntSize.Zero }
                cameraPositionState.move(
                    CameraUpdateFactory.newLatLngBounds(bounds, size.width, size.height, 0)
                )
                // Marked only after the move so a cancelled effect before sizing does not block a
                // later attempt.
                cameraMovedAutomatically.value = true
            }
            LaunchedEffect(requestLocationPermission.value) {
                if (requestLocationPermission.value) {
                    // The flag is cleared after launching; keying the effect on the flag makes it
                    // re-run on the reset, where the check fails and nothing happens.
                    launcher.launch(
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                    )
                    requestLocationPermission.value = false
                }
            }
            LaunchedEffect(showMyLocationByDefault, hasFinePermission.value) {
                // Raises the automatic prompt only when the caller wants the user's location,
                // permission is missing, and the prompt has not been raised before.
                if (showMyLocationByDefault && !hasFinePermission.value && !locationPromptHandled.value) {
                    locationPromptHandled.value = true
                    requestLocationPermission.value = true
                }
            }
            LaunchedEffect(
                hasFinePermission.value,
                showMyLocationByDefault,
                movedToMyLocation.value,
                cameraMovedAutomatically
            ) {
                // Runs again once permission arrives, e.g. after the dialog result flips the
                // permission state. A null last location leaves movedToMyLocation false so a later
                // re-run may try again.
                if (showMyLocationByDefault && hasFinePermission.value && !movedToMyLocation.value) {
                    fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                        if (location != null) {
                            cameraPositionState.move(
                                CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude))
                            )
                            movedToMyLocation.value = true
                            // Setting the shared flag also stops the fit-to-bounds effect from
                            // overriding this position.
                            cameraMovedAutomatically.value = true
                        }
                    }
                }
            }
            LaunchedEffect(cameraPositionState) {
                // Keyed on the state object, so collection restarts only if a different
                // CameraPositionState is passed in.
                collectCameraMoves(cameraPositionState, onCameraMove)
            }
            // Markers are emitted last inside the map content, one per location, through the
            // overridable marker slot.
            mapLocations.forEach { location ->
                contentMarkerInfo(location)
            }
        }
        when {
            // Attribution text is shown only when a tile overlay is active and an attribution
            // string exists; otherwise nothing is drawn.
            tileProvider == null -> Unit
            tileAttribution != null -> Text(
                text = tileAttribution,
                fontSize = 8.sp,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 2.dp, bottom = 2.dp)
            )
        }
        val offsetY = when {
            // Shifts the button column down while the my-location layer is enabled, leaving the
            // top of the map clear.
            hasFinePermission.value -> HGTheme.localPaddings.doubleLarge
            else -> 0.dp
        }

        Column(
            modifier = Modifier
                .align(if(buttonPositionLeft) Alignment.TopStart else Alignment.TopEnd)
                .padding(HGTheme.localPaddings.tiny)
                .padding(top = offsetY),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The permission button disappears once location access is granted; tapping it
            // re-raises the dialog through the request flag.
            if (! hasFinePermission.value) {
                OutlinedIconButton(
                    onClick = { requestLocationPermission.value = true },
                    shape = RoundedCornerShape(2.dp),
                    colors = IconButtonDefaults.outlinedIconButtonColors(
                        containerColor = Color.White.copy(alpha = .7f),
                        contentColor = Color.DarkGray.copy(alpha = .8f),
                    ),
                    border = BorderStroke(Dp.Hairline, Color.LightGray),
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.outline_circle_24),
                        contentDescription = if (mapType == MapType.HYBRID) "Satellite" else "Normal",
                    )
                }
            }
            // The map type toggle is offered only without custom tiles, since with tiles the base
            // map type is forced to NONE. It flips between NORMAL and HYBRID; any other current
            // type becomes NORMAL.
            if (tileProvider==null) {
                OutlinedIconButton(
                    onClick = { onMapTypeChanges(if (mapType == MapType.NORMAL) MapType.HYBRID else MapType.NORMAL) },
                    shape = RoundedCornerShape(2.dp),
                    colors = IconButtonDefaults.outlinedIconButtonColors(
                        containerColor = Color.White.copy(alpha = .7f),
                        contentColor = Color.DarkGray.copy(alpha = .8f),
                    ),
                    border = BorderStroke(Dp.Hairline, Color.LightGray),
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.baseline_layers_24),
                        contentDescription = if (mapType == MapType.HYBRID) "Satellite" else "Normal",
                    )
                }
            }
            // Opens directions toward the first vertex of the first boundary, or the centre of the
            // computed bounds when no boundaries exist; with neither, the tap does nothing.
            OutlinedIconButton(
                onClick = {
                    val position = allBoundaries?.takeIf { it.isNotEmpty() }?.let { it[0][0] } ?: bounds?.center
                    position?.let{ prop->
                        val location = buildString {
                            // Produces "latitude,longitude", e.g. 52.5 and 13.4 become
                            // "52.5,13.4", which the URI builder percent-encodes as the
                            // destination value.
                            append(prop.latitude)
                            append(",")
                            append(prop.longitude)
                        }
                        // Uses the public Google Maps directions URL with api=1, handed to the
                        // platform URI handler to open.
                        Uri.parse("https://www.google.com/maps/dir/")
                            .buildUpon()
                            .appendQueryParameter("api", "1")
                            .appendQueryParameter("destination", location)
                            .build()
                            .toString()
                            .let { url ->
                                uriHandler.openUri(url)
                            }
                    }
                },
                shape = RoundedCornerShape(2.dp),
                colors = IconButtonDefaults.outlinedIconButtonColors(
                    containerColor = Color.White.copy(alpha = .7f),
                    contentColor = Color.DarkGray.copy(alpha = .8f),
                ),
                border = BorderStroke(Dp.Hairline, Color.LightGray),
            ) {
                Icon(
                    painter = painterResource(id = R.drawable.baseline_layers_24),
                    contentDescription = null,
                )
            }
        }
    }
}
