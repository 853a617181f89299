/*
 * Decoded availability slot for a user in a root zone; its time text is parsed only when first
 * needed.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.ui.utils.parseTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SmpwUserAvailability(
    val id: Long,
    @SerialName("root_zone_id") val rootZoneId: Long,
    @SerialName("user_id") val userId: Int,
    val dow: Int,
    val time: String,
    val duration: Long,
) {
    /**
     * Parsed once on first read; as a body property it is left out of serialization and of equals
     * and hashCode.
     */
    val localTime by lazy { parseTime(time) }
}
