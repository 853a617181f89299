/*
 * Holds one schedule entry decoded from snake_case JSON, turning its datetime string into a zoned
 * time and its minutes into milliseconds on demand.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.ui.utils.toUtcTimeZone
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZonedDateTime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SmpwSchedule (
    val id: Long,
    @SerialName("root_zone_id") val rootZoneId: Long,
    @SerialName("zone_id") val zoneId: Long,
    @SerialName("location_id") val locationId: Long?,
    @SerialName("datetime") val dateTime: String,
    val duration: Int,
    @SerialName("assignee_user_id") val assigneeUserId: Int?,
    val accepted: Boolean?,
    val keyman: Boolean
) {
    /**
     * Parsed only on first read, then cached; delegated properties stay out of the serialized
     * form.
     */
    val utcDateTime: ZonedDateTime by lazy { toUtcTimeZone(dateTime) }
    /**
     * Taken in utcDateTime's own zone.
     */
    val localTime: LocalTime by lazy { utcDateTime.toLocalTime() }
    val localDate: LocalDate by lazy { utcDateTime.toLocalDate() }

    // duration is in minutes
    val durationMillis: Long by lazy { duration * 60 * 1000L }
}
