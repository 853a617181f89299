/*
 * Parses a check-out record whose start and end arrive as nullable ISO date strings, derives its
 * dates, open state and TerritoryRecord lazily on first access, and orders check-outs by start
 * date, then by territory.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.ui.utils.parseLocalDate
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// A territory check-out together with the territory it belongs to
@Serializable
data class TerritoryUser(
    val id: Int,
    @SerialName("territory_id")
    val territoryId: Int,
    @SerialName("user_id")
    val userId: Int,
    @SerialName("start")
    val startString: String?,
    @SerialName("end")
    val endString: String?,
    val notes: String? = null,
    val territory: Territory,
    val tags: List<HGTag>? = null,
) : Comparable<TerritoryUser> {
    /**
     * A null start string gives a null date, which affects both isCheckedOut and the sort order.
     */
    val start: LocalDate? by lazy {
        startString?.let {
            parseLocalDate(it, DateTimeFormatter.ISO_DATE)
        }
    }
    val end: LocalDate? by lazy {
        endString?.let { parseLocalDate(it, DateTimeFormatter.ISO_DATE) }
    }
    /**
     * An entry with only an end, or with no dates, counts as not checked out.
     */
    val isCheckedOut: Boolean by lazy { start != null && end == null }
    /**
     * Copies every field except the nested territory.
     */
    val record: TerritoryRecord by lazy {
        TerritoryRecord(
            id = id,
            territoryId = territoryId,
            userId = userId,
            startStr = startString,
            endStr = endString,
            notes = notes,
            tags = tags,
        )
    }

    /**
     * Entries with a start sort before entries without one; equal starts, or two missing starts,
     * fall back to the territory's ordering.
     */
    override fun compareTo(other: TerritoryUser): Int =
        if (this.start != null && other.start != null) {
            if (this.start == other.start) {
                this.territory.compareTo(other.territory)
            } else {
                // The !! is needed because a lazy-delegated property cannot be smart cast after
                // the null check.
                this.start!!.compareTo(other.start)
            }
        } else if (this.start != null) {
            -1
        } else if (other.start != null) {
            1

        } else {
            this.territory.compareTo(other.territory)
        }
}
