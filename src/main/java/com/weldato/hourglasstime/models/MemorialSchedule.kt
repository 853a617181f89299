/*
 * Holds one memorial's schedule as a serializable record and derives one display string for its
 * date and optional time.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.ui.utils.formattedDateTime
import com.weldato.hourglasstime.ui.utils.formattedLocalDate
import com.weldato.hourglasstime.ui.utils.parseTime
import java.time.LocalDateTime
import kotlinx.datetime.LocalDate
import kotlinx.datetime.toJavaLocalDate
import kotlinx.serialization.Serializable

/**
 * Only servers and customAssignments have defaults, so kotlinx.serialization lets input omit them.
 */
@Serializable
data class MemorialSchedule(
    val date: LocalDate,
    val time: String?,
    val chairman: DelegateUser?,
    val openingSong: Song?,
    val openingPrayer: DelegateUser?,
    val speaker: DelegateUser?,
    val speakerOther: String?,
    val talkTitle: String?,
    val breadPrayer: DelegateUser?,
    val winePrayer: DelegateUser?,
    val servers: List<DelegateUser>? = null,
    val customAssignments: List<CustomMemorialAssignment>? = null,
    val closingSong: Song?,
    val closingPrayer: DelegateUser?,
    val notes: String?,
) {
    // Formatted date with time when the time parses, otherwise the formatted date alone
    val localDateTime: String by lazy {
        // Computed once, on first access; this is sound because every field is a val.
        val localTime = parseTime(time)
        if (localTime != null) {
            // LocalDateTime.of needs a java.time date, so the kotlinx date is converted first.
            val dt = LocalDateTime.of(date.toJavaLocalDate(), localTime)
            // If the formatter returns null, the ISO text is shown instead, such as
            // 2024-03-24T19:00.
            formattedDateTime(dt) ?: dt.toString()
        } else {
            formattedLocalDate(date.toJavaLocalDate()) ?: date.toString()
        }
    }
}
