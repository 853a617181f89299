/*
 * Single shared PublicWitnessingLocationNavType instance, wired to the Kotlin-serialization
 * serializer generated for PublicWitnessingLocation.
 */
package com.weldato.hourglasstime.navtype

import com.weldato.hourglasstime.models.PublicWitnessingLocation
import com.weldato.hourglasstime.navargs.ktxserializable.DefaultKtxSerializableNavTypeSerializer

val publicWitnessingLocationNavType: PublicWitnessingLocationNavType = PublicWitnessingLocationNavType(DefaultKtxSerializableNavTypeSerializer(PublicWitnessingLocation.serializer()))
