/*
 * Shared java.time formatters for dates and times, where the localized ones follow the default
 * locale when formatting. Only mediumDate and shortTime carry a UTC zone, so only they can format
 * an Instant directly, showing it in UTC.
 */
package com.weldato.hourglasstime.ui.utils

import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

object Formatters {

    val shortDate = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
    val mediumDate = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withZone(ZoneOffset.UTC)
    val fullDate = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL)
    val shortTime = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withZone(ZoneOffset.UTC)
    val fullDateTime = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.FULL, FormatStyle.SHORT)

    val longDate = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG)
    /**
     * Fixed 24-hour patterns, independent of the locale's style, e.g. 09:05 and 09:05:30.
     */
    val timeMinute = DateTimeFormatter.ofPattern("HH:mm")
    val timeSecond = DateTimeFormatter.ofPattern("HH:mm:ss")
}
