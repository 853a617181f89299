/*
 * Serializable calculated values for a zone, mapped from snake_case JSON keys.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both flags default to null, so a missing flag stays distinct from an explicit false.
 */
@Serializable
data class SmpwZoneSettingCalculated(
    @SerialName("zone_id") val zoneId: Int,
    @SerialName("enable_open_scheduling") val enableOpenScheduling: Boolean? = null,
    @SerialName("paired_delegation") val pairedDelegation: Boolean? = null
)
