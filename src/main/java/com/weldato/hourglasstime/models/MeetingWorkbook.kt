/*
 * Serializable workbook record holding three optional songs, a reading string, three part lists
 * and a date kept as text.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.ui.utils.Formatters
import java.time.LocalDate
import java.time.ZonedDateTime
import kotlinx.serialization.Serializable

@Serializable
data class MeetingWorkbook(
    val id: Int,
    val date: String,
    val song1: Song?,
    val song2: Song?,
    val song3: Song?,
    val weekly_br: String,
    val tgw: List<MMPart>,
    val fm: List<MMPart>,
    val lac: List<MMPart>,
) {
    /**
     * Parsed once, on first read; throws if the text lacks the zone that ZonedDateTime.from needs.
     */
    val meetingDate: LocalDate by lazy { ZonedDateTime.from(Formatters.longDate.parse(date)).toLocalDate() }
}
