/*
 * Pairs a map point with an optional name, a marker hue that defaults to blue, and a payload of
 * any type T.
 */
package com.weldato.hourglasstime.ui.common

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.weldato.hourglasstime.models.MapPoint

data class MapLocationDetail<T>(
    val name: String? = null,
    val markerHue: Float = BitmapDescriptorFactory.HUE_BLUE,
    val location: MapPoint,
    val value: T,
)
