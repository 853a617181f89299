/*
 * Converts a nullable Absence for navigation arguments: serializeValue and parseValue turn it into
 * and out of route text through the injected Parcelable serializer, while the Bundle and
 * SavedStateHandle methods store the Parcelable object itself. In routes, null travels as a fixed
 * marker.
 */
package com.weldato.hourglasstime.navtype

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.BundleCompat
import androidx.lifecycle.SavedStateHandle
import com.weldato.hourglasstime.models.Absence
import com.ramcosta.composedestinations.navargs.DestinationsNavType
import com.ramcosta.composedestinations.navargs.DestinationsNavTypeSerializer
import com.ramcosta.composedestinations.navargs.utils.encodeForRoute

/**
 * Routes carry the Absence as serialized text; Bundle and SavedStateHandle hold the Parcelable
 * itself. Null is allowed at every step, and a missing key reads back as null.
 */
class AbsenceNavType(
    private val serializer: DestinationsNavTypeSerializer<Parcelable>
) : DestinationsNavType<Absence?>() {

    override fun get(bundle: Bundle, key: String): Absence? =
        BundleCompat.getParcelable(bundle, key, Absence::class.java)

    override fun put(bundle: Bundle, key: String, value: Absence?) {
        bundle.putParcelable(key, value)
    }

    /**
     * The text checked here is the percent-decoded form of what serializeValue writes for null.
     * Any other text goes to the serializer, and the cast throws if the serializer returns
     * something other than an Absence.
     */
    override fun parseValue(value: String): Absence? {
        return if (value == "\u0002null\u0003") null else serializer.fromRouteString(value) as Absence
    }

    override fun serializeValue(value: Absence?): String {
        // encodeForRoute escapes the serializer's text so that it can sit inside a route.
        return value?.let { encodeForRoute(serializer.toRouteString(it)) }
            ?: "%02null%03"
    }

    override fun get(savedStateHandle: SavedStateHandle, key: String): Absence? {
        return savedStateHandle.get<Absence?>(key)
    }

    override fun put(savedStateHandle: SavedStateHandle, key: String, value: Absence?) {
        savedStateHandle[key] = value
    }
}
