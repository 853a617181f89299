package com.weldato.hourglasstime.models.googlemaps

import kotlinx.serialization.Serializable

/**
 * A geocoding answer: the matching addresses, best first, and the status ("OK", "ZERO_RESULTS", …).
 */
@Serializable
data class GeocodingResponse(
    val results: List<AddressResult>,
    val status: String
)
