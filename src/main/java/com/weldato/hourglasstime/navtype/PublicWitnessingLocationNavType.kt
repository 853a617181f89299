/*
 * Lets an optional PublicWitnessingLocation travel as a navigation argument: serializeValue and
 * parseValue handle the route text, while the get and put pairs keep a byte array in a Bundle or
 * SavedStateHandle. All encoding is done by the injected Kotlin-serialization serializer, reached
 * through two private extensions. Null is stored as a null byte array and written to routes as a
 * fixed marker.
 */
package com.weldato.hourglasstime.navtype

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import com.weldato.hourglasstime.models.PublicWitnessingLocation
import com.weldato.hourglasstime.navargs.ktxserializable.DefaultKtxSerializableNavTypeSerializer
import com.ramcosta.composedestinations.navargs.DestinationsNavType
import com.ramcosta.composedestinations.navargs.utils.encodeForRoute

class PublicWitnessingLocationNavType(
    private val serializer: DefaultKtxSerializableNavTypeSerializer<PublicWitnessingLocation>
) : DestinationsNavType<PublicWitnessingLocation?>() {

    override fun get(bundle: Bundle, key: String): PublicWitnessingLocation? =
        bundle.getByteArray(key)?.fromByteArray()

    override fun put(bundle: Bundle, key: String, value: PublicWitnessingLocation?) {
        bundle.putByteArray(key, value?.toByteArray())
    }

    override fun parseValue(value: String): PublicWitnessingLocation? {
        // The comparison runs before parsing, so the null marker never reaches the serializer.
        return if (value == "\u0002null\u0003") null else serializer.fromRouteString(value)
    }

    override fun serializeValue(value: PublicWitnessingLocation?): String {
        // Non-null values are percent-encoded for the route, and null yields the percent-encoded
        // form of the marker that parseValue checks for.
        return value?.let { encodeForRoute(serializer.toRouteString(it)) }
            ?: "%02null%03"
    }

    override fun get(savedStateHandle: SavedStateHandle, key: String): PublicWitnessingLocation? {
        return savedStateHandle.get<ByteArray?>(key)?.fromByteArray()
    }

    override fun put(savedStateHandle: SavedStateHandle, key: String, value: PublicWitnessingLocation?) {
        savedStateHandle[key] = value?.toByteArray()
    }

    private fun ByteArray.fromByteArray(): PublicWitnessingLocation {
        return serializer.fromByteArray(this)
    }

    private fun PublicWitnessingLocation.toByteArray(): ByteArray {
        return serializer.toByteArray(this)
    }

}
