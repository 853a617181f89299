/*
 * Enumerates notification kinds and maps each to a string resource for display, while decoding
 * goes through NotificationTypeSerializer with Unknown as the fallback.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.R

import kotlinx.serialization.Serializable

@Serializable(with = NotificationTypeSerializer::class)
enum class NotificationType {
    Midweek,
    AVAttendant,
    Weekend,
    PublicWitnessing,
    Cleaning,
    ConductFS,
    PublicTalk,
    PublicTalkOutgoing,
    Memorial,
    Maintenance,
    Custom,
    Unknown;

    /**
     * The when is exhaustive, so a new entry stops compilation until it gets a resource here.
     */
    fun toResource(): Int {
        return when (this) {
            Midweek -> R.string.conganalysis_attendance_midweek
            // Weekend and both public talk kinds share the weekend attendance label.
            Weekend, PublicTalk, PublicTalkOutgoing -> R.string.conganalysis_attendance_weekend
            AVAttendant -> R.string.schedules_ava_title
            Cleaning -> R.string.schedules_cleaning_title
            ConductFS -> R.string.schedules_field_service_title
            PublicWitnessing -> R.string.schedules_public_witnessing_title
            Maintenance -> R.string.schedules_maintenance_title
            Memorial -> R.string.schedules_events_memorial
            Custom -> R.string.general_custom
            Unknown -> R.string.general_unknown_error
        }
    }
}
