/*
 * Serializable assignment record that keeps its start and end times as raw strings and exposes
 * them as lazily converted ZonedDateTime values.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.ui.utils.toUtcTimeZone
import java.time.ZonedDateTime
import kotlinx.serialization.Serializable

@Serializable
data class PublicWitnessingAssignment(
    val id: Int,
    val location: PublicWitnessingLocation,
    val start: String,
    val end: String,
    val partners: List<DelegateUser>,
    val notes: String? = null
) {
    /**
     * Computed on first read, then cached; kotlinx.serialization skips delegated properties, so
     * only the start and end strings are serialized.
     */
    val startUtcZone: ZonedDateTime by lazy { start.toUtcTimeZone() }
    val endUtcZone: ZonedDateTime by lazy { end.toUtcTimeZone() }
}
