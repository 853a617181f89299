/*
 * Serializable attendance group that pairs an integer id with a name.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable
data class MeetingAttendanceGroup(
    val id: Int,
    val name: String,
)
