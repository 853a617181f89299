/*
 * Serializable bounding box given by its northeast and southwest corner locations.
 */
package com.weldato.hourglasstime.models.googlemaps

import kotlinx.serialization.Serializable

@Serializable
data class Viewport(
    val northeast: Location,
    val southwest: Location
)
