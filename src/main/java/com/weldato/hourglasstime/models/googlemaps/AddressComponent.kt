package com.weldato.hourglasstime.models.googlemaps

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One part of an address, e.g. its "route" or "postal_code", as named by types.
 */
@Serializable
data class AddressComponent(
    @SerialName("long_name")
    val longName: String,

    val types: List<String>,
)
