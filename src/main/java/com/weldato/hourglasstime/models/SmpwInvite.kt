/*
 * Holds one invite record decoded by kotlinx.serialization, mapping snake_case JSON keys onto
 * properties; absent optional keys take defaults, and a missing accepted stays null.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The id, rootZoneId and userId fields have no defaults, so decoding throws when any of them is
 * missing.
 */
@Serializable
data class SmpwInvite(
    val id: Int,
    @SerialName("root_zone_id") val rootZoneId: Int,
    @SerialName("user_id") val userId: Int,
    @SerialName("zone_name") val zoneName: String = "",
    val email: String = "",
    val accepted: Boolean? = null,
    @SerialName("on_hold") val onHold: Boolean = false,
    @SerialName("created_at") val createdAt: String? = null
)
