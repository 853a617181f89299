/*
 * Serializable zone setting whose id comes from the JSON key zone_id; the calculated part defaults
 * to null when absent.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SmpwZoneSetting(
    @SerialName("zone_id") val zoneId: Int,
    val calculated: SmpwZoneSettingCalculated? = null
)
