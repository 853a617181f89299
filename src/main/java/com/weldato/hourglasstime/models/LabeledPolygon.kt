/*
 * Holds a map polygon's LatLng vertices, an optional label, and fill and stroke styling that
 * defaults to half-transparent green.
 */
package com.weldato.hourglasstime.models

import androidx.compose.ui.graphics.Color
import com.google.android.gms.maps.model.LatLng

data class LabeledPolygon(
    val points: List<LatLng>,
    val text: String? = null,
    val fillColor: Color = Color(46, 111, 64, 128), // DarkGreen at alpha 0.5
    val strokeColor: Color = Color(0xFF2E6F40),     // Same green, opaque
    val strokeWidth: Float = 2f
)
