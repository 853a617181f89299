/*
 * Roles an assignment can take; decoding goes through a custom serializer that is given Unknown as
 * its fallback entry.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable(with = AVAttendantAssignmentTypeSerializer::class)
enum class AVAttendantAssignmentType{
    Console,
    Video,
    Stage,
    Microphones,
    Attendant,
    ZoomAttendant,
    SecurityAttendant,
    Unknown
}
