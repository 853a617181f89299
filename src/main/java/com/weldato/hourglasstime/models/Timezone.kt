/*
 * Holds a serializable timezone record and resolves its name to a java.time ZoneId.
 */
package com.weldato.hourglasstime.models

import java.time.ZoneId
import java.util.TimeZone
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Timezone(
    val id: Int,
    val name: String,
    val offset: String,
    @SerialName("countrycode") val countryCode: String,
) {
    /**
     * Computed once, on first access, from name; an unrecognized name resolves to GMT rather than
     * throwing.
     */
    val zoneId: ZoneId by lazy {
        TimeZone.getTimeZone(name).toZoneId()
    }
}
