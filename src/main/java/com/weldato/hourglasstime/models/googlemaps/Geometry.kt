package com.weldato.hourglasstime.models.googlemaps

import kotlinx.serialization.Serializable

/**
 * Where a result lies: its point and the box to show it in.
 */
@Serializable
data class Geometry(
    val location: Location,
    val viewport: Viewport
)
