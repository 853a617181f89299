package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * self is required when decoding; each list defaults to empty, so a payload that omits one of
 * those keys still decodes.
 */
@Serializable
data class SmpwMy(

    val self : SmpwUser,

    // przypisania użytkownika do stref
    @SerialName("zone_assignments")
    val zoneAssignments: List<SmpwUserZoneAssignment> = listOf(),

    val availability : List<SmpwUserAvailability> = listOf(),

    // lista przypisanych do użytkownika grafików
    @SerialName("schedule_assignments")
    val scheduleAssignments: List<SmpwSchedule> = listOf(),

    // absencje użytkownika
    val absences: List<Absence> = listOf(),

    // lista zapisów na listę oczekujących
    val waitlist : List<SmpwZoneWaitlist> = listOf(),

)
