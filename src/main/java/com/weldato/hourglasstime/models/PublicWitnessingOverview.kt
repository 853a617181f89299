package com.weldato.hourglasstime.models

import java.time.YearMonth
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Model for a summary of available slots per location, per month
 */
@Serializable
data class PublicWitnessingOverview(
    val availableSlots: Int,
    @SerialName("month") val monthStr: String,
    val locationId: Int,
) : Comparable<PublicWitnessingOverview> {

    // Falls back to the current month when monthStr can't be parsed
    val month: YearMonth by lazy {
        try {
            // Expects the ISO form, such as "2024-03"; the lazy result is fixed at first access.
            YearMonth.parse(monthStr)
        } catch (e: Exception) {
            YearMonth.now()
        }
    }

    /**
     * Sorts by month, then locationId; availableSlots is ignored, so entries differing only in
     * slots compare as 0.
     */
    override fun compareTo(other: PublicWitnessingOverview): Int {
        if (month < other.month) {
            return -1
        } else if (month > other.month) {
            return 1
        } else if (locationId < other.locationId) {
            return -1
        } else if (locationId > other.locationId) {
            return 1
        } else {
            return 0
        }
    }
}
