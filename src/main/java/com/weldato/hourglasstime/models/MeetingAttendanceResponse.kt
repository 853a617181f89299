/*
 * Serializable payload that holds attendance records together with the list of attendance groups.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable
data class MeetingAttendanceResponse(
    val attendance: List<MeetingAttendance>,
    val attendanceGroups: List<MeetingAttendanceGroup>,
)
