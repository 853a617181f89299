package com.weldato.hourglasstime.models

// Values not in the enum decode as Unknown.
object AVAttendantAssignmentTypeSerializer : EnumIgnoreUnknownSerializer<AVAttendantAssignmentType>(
    AVAttendantAssignmentType.entries.toTypedArray(),
    AVAttendantAssignmentType.Unknown,
)
