/*
 * Holds one user's territory assignment deserialized from JSON, lazily parsing its start and end
 * strings into dates that drive the checked-out flag and sort order.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.ui.utils.parseLocalDate
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TerritoryRecord(
    val id: Int,
    @SerialName("territory_id") val territoryId: Int,
    @SerialName("user_id") val userId: Int,
    @SerialName("start") val startStr: String? = null,
    @SerialName("end") val endStr: String? = null,
    val notes: String? = null,
    val tags: List<HGTag>? = null
) : Comparable<TerritoryRecord> {

    /**
     * Parsed with ISO_DATE on first access and then cached; stays null when no start string was
     * sent.
     */
    val start: LocalDate? by lazy {
        startStr?.let {
            parseLocalDate(it, DateTimeFormatter.ISO_DATE)
        }
    }

    val end: LocalDate? by lazy {
        endStr?.let {
            parseLocalDate(it, DateTimeFormatter.ISO_DATE)
        }
    }

    /**
     * True only while start is non-null and end is null.
     */
    val isCheckedOut: Boolean by lazy {
        start != null && end == null
    }

    // Records with a start date sort before those without; otherwise by id.
    override fun compareTo(other: TerritoryRecord) = when {
        // Equal start dates return 0 without an id tiebreak.
        start != null && other.start != null -> start!!.compareTo(other.start!!)
        start != null -> -1
        other.start != null -> 1
        else -> id.compareTo(other.id)
    }
}
