/*
 * Carries an optional MeetingAttendance between destinations in two forms: a route string for
 * navigation URLs and a byte array for Bundle and SavedStateHandle storage. Every conversion is
 * delegated to the injected Kotlin-serialization serializer, and the private extensions only adapt
 * its byte-array calls. A null value is stored as a null byte array and travels in routes as a
 * fixed marker, so parseValue and serializeValue must agree on that marker.
 */
package com.weldato.hourglasstime.navtype

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import com.weldato.hourglasstime.models.MeetingAttendance
import com.weldato.hourglasstime.navargs.ktxserializable.DefaultKtxSerializableNavTypeSerializer
import com.ramcosta.composedestinations.navargs.DestinationsNavType
import com.ramcosta.composedestinations.navargs.utils.encodeForRoute

class MeetingAttendanceNavType(
    private val serializer: DefaultKtxSerializableNavTypeSerializer<MeetingAttendance>
) : DestinationsNavType<MeetingAttendance?>() {

    override fun get(bundle: Bundle, key: String): MeetingAttendance? =
        bundle.getByteArray(key)?.fromByteArray()

    override fun put(bundle: Bundle, key: String, value: MeetingAttendance?) {
        bundle.putByteArray(key, value?.toByteArray())
    }

    override fun parseValue(value: String): MeetingAttendance? {
        // Only this exact marker means null; any other string is handed to the serializer.
        return if (value == "\u0002null\u0003") null else serializer.fromRouteString(value)
    }

    override fun serializeValue(value: MeetingAttendance?): String {
        return value?.let { encodeForRoute(serializer.toRouteString(it)) }
            ?: "%02null%03"
    }

    override fun get(savedStateHandle: SavedStateHandle, key: String): MeetingAttendance? {
        return savedStateHandle.get<ByteArray?>(key)?.fromByteArray()
    }

    override fun put(savedStateHandle: SavedStateHandle, key: String, value: MeetingAttendance?) {
        savedStateHandle[key] = value?.toByteArray()
    }

    private fun ByteArray.fromByteArray(): MeetingAttendance {
        return serializer.fromByteArray(this)
    }

    private fun MeetingAttendance.toByteArray(): ByteArray {
        return serializer.toByteArray(this)
    }

}
