/*
 * Single shared AbsenceNavType, backed by the library's default Parcelable serializer for Absence.
 */
package com.weldato.hourglasstime.navtype

import com.weldato.hourglasstime.models.Absence
import com.ramcosta.composedestinations.navargs.parcelable.DefaultParcelableNavTypeSerializer

val absenceNavType: AbsenceNavType = AbsenceNavType(DefaultParcelableNavTypeSerializer(Absence::class.java))
