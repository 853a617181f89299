/*
 * Single shared PublicWitnessingScheduleArrayListNavType, given a Kotlin-serialization serializer
 * for one PublicWitnessingSchedule element rather than for the list type.
 */
package com.weldato.hourglasstime.navtype

import com.weldato.hourglasstime.models.PublicWitnessingSchedule
import com.weldato.hourglasstime.navargs.ktxserializable.DefaultKtxSerializableNavTypeSerializer

val publicWitnessingScheduleArrayListNavType: PublicWitnessingScheduleArrayListNavType = PublicWitnessingScheduleArrayListNavType(DefaultKtxSerializableNavTypeSerializer(PublicWitnessingSchedule.serializer()))
