/*
 * One serializable waitlist entry; the root_zone_id and user_id JSON keys map onto camelCase
 * properties.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SmpwZoneWaitlist(
    val id: Long,
    @SerialName("root_zone_id")
    val rootZoneId: Long,
    @SerialName("user_id")
    val userId: Int,
    val datetime: String,
    val duration: Int,
    val note: String
)
