/*
 * Converts a nullable list of PublicWitnessingSchedule for navigation by turning each element into
 * its Base64 JSON route string with the element serializer. Routes get those strings joined inside
 * brackets and then encoded, while Bundle and SavedStateHandle get them as a string list. The
 * private fromStrings and toStrings helpers do the per-element work for all four paths.
 */
package com.weldato.hourglasstime.navtype

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import com.weldato.hourglasstime.models.PublicWitnessingSchedule
import com.weldato.hourglasstime.navargs.ktxserializable.DefaultKtxSerializableNavTypeSerializer
import com.ramcosta.composedestinations.navargs.DestinationsNavType
import com.ramcosta.composedestinations.navargs.utils.encodeForRoute

/**
 * A list of schedules, each passed through the element serializer: in routes as "[a,b]" of their
 * route strings, in Bundle and SavedStateHandle as a list of those strings. Null is allowed at
 * every step, and a missing key reads back as null.
 */
class PublicWitnessingScheduleArrayListNavType(
    private val serializer: DefaultKtxSerializableNavTypeSerializer<PublicWitnessingSchedule>
) : DestinationsNavType<ArrayList<PublicWitnessingSchedule>?>() {

    override fun get(bundle: Bundle, key: String): ArrayList<PublicWitnessingSchedule>? =
        bundle.getStringArrayList(key)?.fromStrings()

    override fun put(bundle: Bundle, key: String, value: ArrayList<PublicWitnessingSchedule>?) {
        bundle.putStringArrayList(key, value?.toStrings())
    }

    override fun parseValue(value: String): ArrayList<PublicWitnessingSchedule>? {
        if (value == "\u0002null\u0003") return null
        val items = value.removePrefix("[").removeSuffix("]")
        // The empty check is needed because splitting an empty string yields one empty element,
        // not none; "[]" becomes "" here and so an empty list. Commas work as separators because
        // Base64 text never contains them.
        return if (items.isEmpty()) arrayListOf() else ArrayList(items.split(",")).fromStrings()
    }

    override fun serializeValue(value: ArrayList<PublicWitnessingSchedule>?): String {
        // The brackets are added before encoding, so parseValue strips them from the decoded text.
        return value?.let { encodeForRoute(it.toStrings().joinToString(",", "[", "]")) }
            ?: "%02null%03"
    }

    override fun get(savedStateHandle: SavedStateHandle, key: String): ArrayList<PublicWitnessingSchedule>? {
        return savedStateHandle.get<ArrayList<String>?>(key)?.fromStrings()
    }

    override fun put(savedStateHandle: SavedStateHandle, key: String, value: ArrayList<PublicWitnessingSchedule>?) {
        savedStateHandle[key] = value?.toStrings()
    }

    /**
     * mapTo keeps the element order, so a list reads back in the order it was written.
     */
    private fun ArrayList<String>.fromStrings(): ArrayList<PublicWitnessingSchedule> =
        mapTo(ArrayList()) { serializer.fromRouteString(it) }

    private fun ArrayList<PublicWitnessingSchedule>.toStrings(): ArrayList<String> =
        mapTo(ArrayList()) { serializer.toRouteString(it) }
}
