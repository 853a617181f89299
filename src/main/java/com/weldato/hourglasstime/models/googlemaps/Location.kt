package com.weldato.hourglasstime.models.googlemaps

import kotlinx.serialization.Serializable

/**
 * A point in degrees.
 */
@Serializable
data class Location(
    val lat: Double,
    val lng: Double
)
