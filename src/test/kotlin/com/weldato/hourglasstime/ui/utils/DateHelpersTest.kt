package com.weldato.hourglasstime.ui.utils

import com.weldato.hourglasstime.models.PublicWitnessingSchedule
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test

/**
 * The parsing and formatting behind the dates and times that schedules show, in US English and
 * a UTC device zone.
 */
class DateHelpersTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun fixLocale() {
            Locale.setDefault(Locale.US)
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        }
    }

    // Newer JDKs put a narrow no-break space before AM/PM.
    private fun String.plain() = replace('\u202f', ' ')

    @Test
    fun parsesTimesDatesAndOffsets() {
        assertEquals(LocalTime.of(19, 0), "19:00".parseTime())
        assertEquals(LocalTime.of(7, 30, 15), parseTime("07:30:15"))
        assertNull(parseTime(""))
        assertNull("7 pm".parseTime())
        assertNull((null as String?).parseTime())

        assertEquals(LocalDate.of(2024, 2, 29), "2024-02-29".parseLocalDate(DateTimeFormatter.ISO_DATE))
        assertNull(parseLocalDate("2023-02-29", DateTimeFormatter.ISO_DATE))

        // An offset date-time is moved to UTC.
        assertEquals(ZonedDateTime.of(2024, 5, 1, 7, 0, 0, 0, ZoneOffset.UTC), "2024-05-01T09:00:00+02:00".toUtcTimeZone())

        val day = kotlinx.datetime.LocalDate(2024, 5, 6)
        assertEquals(LocalDateTime.of(2024, 5, 6, 9, 30), day.combineWith(time = LocalTime.of(9, 30)))
    }

    @Test
    fun timeRanges() {
        assertEquals("9:00 AM–10:30 AM", localizedTimeRange(LocalTime.of(9, 0), LocalTime.of(10, 30)).plain())
        // Zoned values are shown at UTC.
        val start = ZonedDateTime.of(2024, 5, 6, 11, 0, 0, 0, ZoneOffset.ofHours(2))
        assertEquals("9:00 AM–10:00 AM", start.localizedTimeRange(start.plusHours(1)).plain())
        // A public-witnessing shift keeps its wall-clock time; the duration is in hours.
        val shift = PublicWitnessingSchedule(1, 2, "2024-05-06T16:00:00-05:00", "1.5", null, null)
        assertEquals("4:00 PM–5:30 PM", shift.fullTimeRange.plain())
    }

    @Test
    fun dateAndWeekRanges() {
        // Any day of a week, Sunday included, shows its Monday-to-Sunday week.
        assertEquals("May 6, 2024 – May 12, 2024", LocalDate.of(2024, 5, 8).formattedWeekRange())
        assertEquals("May 6, 2024 – May 12, 2024", formattedWeekRange(LocalDate.of(2024, 5, 12)))
        assertEquals("Dec 30, 2024 – Jan 5, 2025", formattedWeekRange(LocalDate.of(2025, 1, 1)))

        val start = LocalDateTime.of(2024, 5, 6, 9, 0)
        assertEquals("May 6, 2024 9:00 AM–11:00 AM", localizedDateTimeRange(start, start.plusHours(2)).plain())
        assertEquals(
            "May 6, 2024 9:00 AM – May 7, 2024 1:00 PM",
            localizedDateTimeRange(startDate = start, endDate = start.plusHours(28)).plain()
        )
    }
}
