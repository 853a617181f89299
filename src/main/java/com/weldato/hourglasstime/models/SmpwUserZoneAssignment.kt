/*
 * Decoded link between a user and a zone under a root zone, read from snake_case JSON keys.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SmpwUserZoneAssignment(
    val id: Long,
    @SerialName("root_zone_id") val rootZoneId: Long,
    @SerialName("user_id") val userId: Int,
    @SerialName("zone_id") val zoneId: Long,
)
