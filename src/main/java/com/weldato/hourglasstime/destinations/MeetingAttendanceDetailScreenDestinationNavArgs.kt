/*
 * Holds the three values that the meeting attendance detail destination encodes and restores.
 */
package com.weldato.hourglasstime.destinations

import com.weldato.hourglasstime.models.MeetingAttendance

data class MeetingAttendanceDetailScreenDestinationNavArgs(
    val attendance: MeetingAttendance,
    val editable: Boolean,
    val langGroupId: Int,
)
