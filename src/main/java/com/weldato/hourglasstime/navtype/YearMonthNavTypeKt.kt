/*
 * Shared YearMonthNavType instance built on the library's default Serializable serializer.
 */
package com.weldato.hourglasstime.navtype

import com.ramcosta.composedestinations.navargs.serializable.DefaultSerializableNavTypeSerializer

val yearMonthNavType: YearMonthNavType = YearMonthNavType(DefaultSerializableNavTypeSerializer())
