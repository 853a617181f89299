/*
 * Groups two lists of zone default entries, actual and calculated, under one zone_id key.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SmpwZoneDefaults(
    @SerialName("zone_id") val zoneId: Long,
    val actual: List<SmpwZoneDefault>,
    val calculated: List<SmpwZoneDefault>
)
