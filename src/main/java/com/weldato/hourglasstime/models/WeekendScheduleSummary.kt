/*
 * Serializable weekend schedule entry, read from a "date" key; chairman and host default to null.
 */
package com.weldato.hourglasstime.models

import java.time.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WeekendScheduleSummary(
    val id: Int,
    @SerialName("date")
    val dateStr: String,
    val chairman: Int? = null,
    val host: Int? = null
) {
    /**
     * Parsed on first access, so a non-ISO dateStr throws here rather than during decoding.
     */
    val date by lazy { LocalDate.parse(dateStr) }
}
