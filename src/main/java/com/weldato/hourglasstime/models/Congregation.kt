/*
 * Holds one congregation record decoded from JSON by kotlinx.serialization, with @SerialName
 * mapping the short JSON keys onto readable properties. Two lazy properties derive a display label
 * and a parsed reminder time. The companion builds a placeholder congregation from the JVM's
 * default locale and time zone, and instances sort by name.
 */
package com.weldato.hourglasstime.models

import java.time.DayOfWeek
import java.time.ZonedDateTime
import java.util.TimeZone
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import timber.log.Timber

@Serializable
data class Congregation(
    val id: Int,
    val guid: String?,
    val name: String,
    val number: Int,
    val locale: Locale,
    val country: Country,
    val timezone: Timezone,
    @SerialName("lastreminder") val lastReminderStr: String?,
    @SerialName("e2ekey") val e2eKey: E2eKey?,
    @SerialName("wmdow") val wmDow: Int,
    @SerialName("wmtime") val wmTime: String,
    @SerialName("mmdow") val mmDow: Int,
    @SerialName("mmtime") val mmTime: String,
    @SerialName("wmdow_future") val futureWmDow: Int?,
    @SerialName("wmtime_future") val futureWmTime: String?,
    @SerialName("mmdow_future") val futureMmDow: Int?,
    @SerialName("mmtime_future") val futureMmTime: String?,
    @SerialName("future_start_date") val futureStartDate: String?,
    val address: String? = null,
    @SerialName("unmanaged") val isUnmanaged: Boolean,
) : Comparable<Congregation> {
    /**
     * Built once per instance on first access, e.g. name "North" with symbol "EN" gives "North –
     * EN".
     */
    val nameWithLanguageSymbol by
    lazy { "${name} – ${locale.symbol}" }
    /**
     * An unparseable string is logged and becomes null, so callers cannot tell it apart from a
     * missing reminder.
     */
    val lastReminder by
    lazy { lastReminderStr?.runCatching { ZonedDateTime.parse(this) }?.getOrElse { Timber.e(it); null } }

    companion object {
        fun createDefault(): Congregation {
            val locale = java.util.Locale.getDefault()
            val timezone = TimeZone.getDefault()
            // The name format depends only on the language code: "pt" gives First, "hu" gives
            // Hungarian, and any other code gives Last.
            val nameDisplay = when (locale.language) {
                "pt" -> NameFormat.First
                "hu" -> NameFormat.Hungarian
                else -> NameFormat.Last
            }
            // The -1 ids and the name "None" mark the placeholder. Day fields use ISO DayOfWeek
            // numbers, so Sunday is 7 and Thursday is 4.
            return Congregation(
                -1,
                null,
                "None",
                0,
                Locale(
                    -1,
                    locale.language,
                    locale.displayLanguage,
                    locale.language.uppercase(java.util.Locale.ROOT)
                ),
                Country(
                    -1,
                    locale.country,
                    locale.displayCountry,
                    "MM/dd/yyyy",
                    nameDisplay,
                    "",
                    "letter"
                ),
                Timezone(-1, timezone.id, "+00:00", locale.country),
                null,
                null,
                DayOfWeek.SUNDAY.value,
                "10:00",
                DayOfWeek.THURSDAY.value,
                "19:00",
                null,
                null,
                null,
                null,
                null,
                null,
                true,
            )
        }
    }

    override fun compareTo(other: Congregation): Int {
        // Compares only names with case-sensitive String.compareTo, so records that share a name
        // compare as 0 whatever their other fields hold.
        return name.compareTo(other.name)
    }
}
