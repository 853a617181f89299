/*
 * Lists kinds of other schedules, decoded by OtherScheduleKindSerializer with Unknown as fallback.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable(with = OtherScheduleKindSerializer::class)
enum class OtherScheduleKind {
    Cleaning,
    ConductFS,
    Unknown
}
