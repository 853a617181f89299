/*
 * Models one geocoding address result decoded by kotlinx.serialization, with SerialName mapping
 * the snake_case JSON keys onto properties. Street number, route, city, neighborhood, postal code,
 * state and country are derived from the component list when first read.
 */
package com.weldato.hourglasstime.models.googlemaps

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AddressResult(
    @SerialName("address_components")
    val addressComponents: List<AddressComponent>,

    @SerialName("formatted_address")
    val formattedAddress: String,

    val geometry: Geometry,

    @SerialName("place_id")
    val placeId: String,

    val types: List<String>,
) : Result {
    /**
     * Each lazy field takes the longName of the first component whose types contain its tag, is
     * computed once, and stays null when no component matches.
     */
    val addressNumber: String? by lazy {
        addressComponents.firstOrNull { it.types.contains("street_number") }?.longName
    }

    val addressStreet: String? by lazy {
        addressComponents.firstOrNull { it.types.contains("route") }?.longName
    }

    val addressCity: String? by lazy {
        addressComponents.firstOrNull { it.types.contains("locality") }?.longName
    }

    val addressNeighborhood: String? by lazy {
        addressComponents.firstOrNull { it.types.contains("neighborhood") }?.longName
    }

    val addressPostalCode: String? by lazy {
        addressComponents.firstOrNull { it.types.contains("postal_code") }?.longName
    }

    val addressState: String? by lazy {
        // The administrative_area_level_1 tag is the one read as the state.
        addressComponents.firstOrNull { it.types.contains("administrative_area_level_1") }?.longName
    }

    val addressCountry: String? by lazy {
        addressComponents.firstOrNull { it.types.contains("country") }?.longName
    }
}
