/*
 * Single shared AbsenceResultNavType instance whose values use the library's default Parcelable
 * serializer for AbsenceResult.
 */
package com.weldato.hourglasstime.navtype

import com.weldato.hourglasstime.ui.home.AbsenceResult
import com.ramcosta.composedestinations.navargs.parcelable.DefaultParcelableNavTypeSerializer

val absenceResultNavType: AbsenceResultNavType =
    AbsenceResultNavType(DefaultParcelableNavTypeSerializer(AbsenceResult::class.java))
