package com.weldato.hourglasstime.ui.utils

import java.text.DateFormat
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.TemporalAccessor
import java.util.Date
import java.util.Locale
import kotlinx.datetime.toJavaLocalDate
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// Several helpers are called both as extensions and in the plain form, so both forms exist; the
// plain ones get their own JVM names.

/**
 * Reads a time of day such as "19:00" or "19:00:00". Null, blank or unparseable text gives null.
 */
fun String?.parseTime(): LocalTime? =
    if (isNullOrBlank()) null else runCatching { LocalTime.parse(trim()) }.getOrNull()

@JvmName("parseTimeOf")
fun parseTime(time: String?): LocalTime? = time.parseTime()

/**
 * Null or text the formatter can't read gives null.
 */
fun String?.parseLocalDate(formatter: DateTimeFormatter): LocalDate? =
    if (this == null) null else runCatching { LocalDate.parse(this, formatter) }.getOrNull()

@JvmName("parseLocalDateOf")
fun parseLocalDate(date: String?, formatter: DateTimeFormatter): LocalDate? = date.parseLocalDate(formatter)

fun kotlinx.datetime.LocalDate.combineWith(time: LocalTime): LocalDateTime =
    LocalDateTime.of(toJavaLocalDate(), time)

@JvmName("combineWithOf")
fun combineWith(date: kotlinx.datetime.LocalDate, time: LocalTime): LocalDateTime = date.combineWith(time)

/**
 * Reads an ISO date-time with an offset, such as "2024-05-01T09:00:00+02:00", and moves it to UTC
 * (07:00Z here). Text without an offset throws.
 */
fun String.toUtcTimeZone(): ZonedDateTime =
    ZonedDateTime.parse(this).withZoneSameInstant(ZoneOffset.UTC)

@JvmName("toUtcTimeZoneOf")
fun toUtcTimeZone(dateTime: String): ZonedDateTime = dateTime.toUtcTimeZone()

fun LocalDate.isWeekend(): Boolean = dayOfWeek == DayOfWeek.SATURDAY || dayOfWeek == DayOfWeek.SUNDAY

/**
 * Null when there is no date or the formatter can't print it.
 */
fun LocalDate?.formattedLocalDate(formatter: DateTimeFormatter = Formatters.longDate): String? =
    if (this == null) null else runCatching { formatter.format(this) }.getOrNull()

@JvmName("formattedLocalDateOf")
fun formattedLocalDate(date: LocalDate?, formatter: DateTimeFormatter = Formatters.longDate): String? =
    date.formattedLocalDate(formatter)

/**
 * The full date with the short time, or null when it can't be printed.
 */
fun LocalDateTime.formattedDateTime(): String? = runCatching { Formatters.fullDateTime.format(this) }.getOrNull()

@JvmName("formattedDateTimeOf")
fun formattedDateTime(dateTime: LocalDateTime): String? = dateTime.formattedDateTime()

/**
 * The Monday-to-Sunday week holding this date, e.g. "May 6, 2024 – May 12, 2024".
 */
fun LocalDate.formattedWeekRange(): String =
    localizedDateRange(this.with(DayOfWeek.MONDAY), this.with(DayOfWeek.SUNDAY))

@JvmName("formattedWeekRangeOf")
fun formattedWeekRange(date: LocalDate): String = date.formattedWeekRange()

/** Month and year, e.g. "May 2024". */
fun YearMonth.localized(): String = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault()).format(this)

@JvmName("localizedOf")
fun localized(month: YearMonth): String = month.localized()

fun YearMonth.localizedMonth(): String = month.getDisplayName(TextStyle.FULL_STANDALONE, Locale.getDefault())

fun LocalDate.localizedFull(): String = Formatters.fullDate.format(this)

@JvmName("localizedFullOf")
fun localizedFull(date: LocalDate): String = date.localizedFull()

fun localizedWeekday(date: LocalDate): String = date.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.getDefault())

fun localizedShortDate(date: LocalDateTime): String = Formatters.shortDate.format(date)

/**
 * Short times joined by a dash, e.g. "9:00 AM–10:30 AM". Zoned values are shown in UTC.
 */
fun localizedTimeRange(startTime: TemporalAccessor, endTime: TemporalAccessor): String =
    "${Formatters.shortTime.format(startTime)}–${Formatters.shortTime.format(endTime)}"

@JvmName("localizedTimeRangeOn")
fun TemporalAccessor.localizedTimeRange(endTime: TemporalAccessor): String = localizedTimeRange(this, endTime)

fun localizedDateRange(startDate: LocalDate, endDate: LocalDate): String =
    "${Formatters.mediumDate.format(startDate)} – ${Formatters.mediumDate.format(endDate)}"

/**
 * On one day the date is shown once, e.g. "May 6, 2024 9:00 AM–11:00 AM"; otherwise both ends get
 * their date.
 */
fun localizedDateTimeRange(startDate: LocalDateTime, endDate: LocalDateTime): String {
    val start = "${Formatters.mediumDate.format(startDate)} ${Formatters.shortTime.format(startDate)}"
    return if (startDate.toLocalDate() == endDate.toLocalDate()) {
        "$start–${Formatters.shortTime.format(endDate)}"
    } else {
        "$start – ${Formatters.mediumDate.format(endDate)} ${Formatters.shortTime.format(endDate)}"
    }
}

fun ZonedDateTime.localizedFormat(formatter: DateTimeFormatter): String =
    formatter.withLocale(Locale.getDefault()).format(this)

/**
 * Capitalises the first letter, as weekday and month names start in lower case in many languages
 * ("lunes, 6 de mayo de 2024").
 */
fun String.customizeForLocale(): String = replaceFirstChar { it.titlecase(Locale.getDefault()) }

/** A time of day such as "09:30" as a short localized time; text that is no time stays as it is. */
fun String.formattedTime(): String = parseTime()?.let { Formatters.shortTime.format(it) } ?: this

/** Midnight UTC of this date in epoch milliseconds, the form the date pickers use. */
fun LocalDate.millis(): Long = atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

/** The start of this day in the device's zone, as a java.util.Date. */
fun LocalDate.toDate(): Date = Date.from(atStartOfDay(ZoneId.systemDefault()).toInstant())

/** The date in the device's medium date format, e.g. "May 6, 2024". */
fun Date.toLocalizedDate(): String = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(this)

/** The UTC date of date-picker epoch milliseconds. */
fun Long.toLocalDate(): LocalDate = Instant.ofEpochMilli(this).atOffset(ZoneOffset.UTC).toLocalDate()

/** A range of days; used as a cache key. */
data class Interval(val start: LocalDate, val end: LocalDate)

/** A YearMonth as its ISO text, e.g. "2024-05". */
object YearMonthSerializer : KSerializer<YearMonth> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("java.time.YearMonth", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: YearMonth) = encoder.encodeString(value.toString())

    override fun deserialize(decoder: Decoder): YearMonth = YearMonth.parse(decoder.decodeString())
}
