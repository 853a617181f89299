package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.ui.utils.parseTime
import java.time.LocalTime
import java.util.TimeZone
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields keep their serialized names; the values below are derived lazily, so they are computed on
 * first read rather than during deserialization.
 */
@Serializable
data class RedactedCongregation(
    val id: Int,
    val name: String,
    val custom_name: String?,
    val address: String,
    val phone: String,
    val wm_dow: Int,
    val wm_time: String,
    val mm_dow: Int,
    val mm_time: String,
    val guid: String,
    val notes: String,
    val timezone_offset: String,
    @SerialName("timezone_name")
    val timezoneName: String,
) {

    // parse string representation of time to LocalTime
    val weekendMeetingTime: LocalTime? by lazy { parseTime(wm_time) }

    /**
     * Parsed once on first access and cached, like the weekend time.
     */
    val midweekMeetingTime: LocalTime? by lazy { parseTime(mm_time) }

    // parse Java time zone from timezone name
    val timezone : TimeZone by lazy { TimeZone.getTimeZone(timezoneName) }

    // make sure that day of week of meeting is in range of 1-7
    // adjust as necessary to default to normal values
    val wmDow by lazy { if (wm_dow in 1..7) wm_dow else 7 } // default will be the 7th day of week
    /**
     * Out-of-range input such as 0 or 8 becomes 2 here, and 7 for the weekend day.
     */
    val mmDow by lazy { if (mm_dow in 1..7) mm_dow else 2 } // default will be the 2nd day of week

}
