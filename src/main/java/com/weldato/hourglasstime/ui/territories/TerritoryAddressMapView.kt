/*
 * Builds map markers from a territory's addresses and passes them, with boundaries, sections,
 * annotations and tile settings, to ExpandableMapOrUrlView, which shows a map or a URL. Each
 * address becomes a MapLocationDetail carrying the address itself. When a marker is drawn, the
 * address is cast back from that value to build its title and snippet. Tapping the info window
 * sends the address id to navigateToAddress.
 */
package com.weldato.hourglasstime.ui.territories

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.MapType
import com.google.maps.android.compose.Marker
import com.google.maps.android.data.geojson.GeoJsonFeature
import com.weldato.hourglasstime.models.LabeledPolygon
import com.weldato.hourglasstime.models.TerritoryAddress
import com.weldato.hourglasstime.repository.HGGlobals
import com.weldato.hourglasstime.ui.common.ExpandableMapOrUrlView
import com.weldato.hourglasstime.ui.common.MapLocationDetail
import com.google.maps.android.compose.rememberUpdatedMarkerState

/**
 * Most parameters pass straight through unchanged; only addresses and navigateToAddress are
 * handled here.
 */
@Composable
fun TerritoryAddressMapView(
    modifier: Modifier = Modifier,
    showMap: Boolean,
    url: String? = null,
    mapType: MapType,
    allBoundaries: List<List<LatLng>>?,
    sections: List<LabeledPolygon>?,
    addresses: List<TerritoryAddress>,
    annotations: List<GeoJsonFeature>,
    onMapTypeChanges: (MapType) -> Unit,
    tileUrl: String? = null,
    tileUrl512: String? = null,
    tileAttribution: String? = null,
    buttonPositionLeft: Boolean = false,
    invertedShading: Boolean = false,
    startWithMyLocation: Boolean = false,
    onCollapse: () -> Unit = {},
    setCameraPositionMoving: (Boolean) -> Unit,
    navigateToAddress: (Int) -> Unit
) {
    // Addresses flagged hideOnMap are dropped first, then mapNotNull drops any address without a
    // location, so neither case gets a marker.
    val mapLocations = addresses.filter { !it.hideOnMap }.mapNotNull {
        // The address is passed as the last argument so contentMarkerInfo can cast
        // mapLocation.value back to TerritoryAddress.
        it.location?.let { location ->
            MapLocationDetail(
                it.name,
                it.markerHue,
                location,
                it
            )
        }
    }
    // The view-level onInfoWindowClick is empty; navigation comes from each Marker's own handler.
    // With territoryAddressEmphasizeName on and a name, the title is the name and the snippet is
    // the address string. With it on but no name, or with it off, the title is the address string
    // and there is no snippet.
    ExpandableMapOrUrlView(
        modifier = modifier,
        showMap = showMap,
        url = url,
        mapType = mapType,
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
        startWithMyLocation = startWithMyLocation,
        setCameraPositionMoving = setCameraPositionMoving,
        onCollapse = onCollapse,
        onInfoWindowClick = { },
        contentMarkerInfo = { mapLocation ->
            val address = mapLocation.value as TerritoryAddress
            val addressString = address.toString()
            val mName = if (HGGlobals.territoryAddressEmphasizeName) address.name ?: addressString else addressString
            val mAddress = if (HGGlobals.territoryAddressEmphasizeName && address.name != null) addressString else null
            Marker(
                state = rememberUpdatedMarkerState(mapLocation.location.latLng),
                alpha = 0.6f,
                icon = BitmapDescriptorFactory.defaultMarker(address.markerHue),
                title = mName,
                snippet = mAddress,
                onInfoWindowClick = { navigateToAddress(address.id) }
            )
        }
    )
}
