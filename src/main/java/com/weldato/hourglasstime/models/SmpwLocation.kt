/*
 * Holds one location record for kotlinx.serialization, where @SerialName maps snake_case JSON keys
 * onto camelCase properties.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding requires every key; only geoLocation may be null.
 */
@Serializable
data class SmpwLocation(
    val id: Int,
    @SerialName("root_zone_id")
    val rootZoneId: Int,
    @SerialName("zone_id")
    val zoneId: Int,
    val name: String,
    val disabled: Boolean,
    @SerialName("geo_location")
    val geoLocation: MapPoint?,
    val notes: String,
    @SerialName("photo_key")
    val photoKey: String,
)
