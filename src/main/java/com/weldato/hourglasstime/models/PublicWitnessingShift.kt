package com.weldato.hourglasstime.models

import java.time.LocalDateTime

/**
 * This class describes a PW shift by the time when it starts.
 */
data class PublicWitnessingShift(
    val locationId: Int,
    val datetime: LocalDateTime,
    val durationMinutes: Int
) : Comparable<PublicWitnessingShift> {
    /**
     * Orders by start only, so shifts at different locations starting together compare as 0.
     */
    override fun compareTo(other: PublicWitnessingShift): Int =
        this.datetime.compareTo(other.datetime)
}
