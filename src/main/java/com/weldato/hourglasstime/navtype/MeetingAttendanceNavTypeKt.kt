/*
 * Single shared MeetingAttendanceNavType instance, built with the Kotlin-serialization serializer
 * generated for MeetingAttendance.
 */
package com.weldato.hourglasstime.navtype

import com.weldato.hourglasstime.models.MeetingAttendance
import com.weldato.hourglasstime.navargs.ktxserializable.DefaultKtxSerializableNavTypeSerializer

val meetingAttendanceNavType: MeetingAttendanceNavType = MeetingAttendanceNavType(DefaultKtxSerializableNavTypeSerializer(MeetingAttendance.serializer()))
