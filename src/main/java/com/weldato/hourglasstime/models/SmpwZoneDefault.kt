/*
 * Immutable serializable value for one zone default entry, with data-class equality and copy.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps the snake_case keys onto camelCase properties.
 */
@Serializable
data class SmpwZoneDefault(
    val id: Int,
    @SerialName("root_zone_id") val rootZoneId: Long,
    @SerialName("zone_id") val zoneId: Int,
    val dow: Int,
    val time: String,
    val duration: Long,
    val slots: Int,
    val enabled: Boolean,
)
