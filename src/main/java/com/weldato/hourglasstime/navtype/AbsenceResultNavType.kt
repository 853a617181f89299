/*
 * Converts a nullable AbsenceResult for navigation arguments in the same four ways as the Absence
 * type: route text through the Parcelable serializer, and the object itself in Bundle and
 * SavedStateHandle. parseValue and serializeValue must agree on the null marker, or null no longer
 * round-trips.
 */
package com.weldato.hourglasstime.navtype

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.BundleCompat
import androidx.lifecycle.SavedStateHandle
import com.weldato.hourglasstime.ui.home.AbsenceResult
import com.ramcosta.composedestinations.navargs.DestinationsNavType
import com.ramcosta.composedestinations.navargs.DestinationsNavTypeSerializer
import com.ramcosta.composedestinations.navargs.utils.encodeForRoute

/**
 * Passes the absence screen's result like AbsenceNavType passes the Absence: serialized text in
 * routes, the Parcelable itself in Bundle and SavedStateHandle.
 */
class AbsenceResultNavType(
    private val serializer: DestinationsNavTypeSerializer<Parcelable>
) : DestinationsNavType<AbsenceResult?>() {

    /**
     * Passing the class lets BundleCompat check the stored type; a missing key gives null.
     */
    override fun get(bundle: Bundle, key: String): AbsenceResult? =
        BundleCompat.getParcelable(bundle, key, AbsenceResult::class.java)

    override fun put(bundle: Bundle, key: String, value: AbsenceResult?) {
        bundle.putParcelable(key, value)
    }

    override fun parseValue(value: String): AbsenceResult? {
        // Anything but the decoded null marker goes to the serializer, and the cast throws if the
        // serializer returns another type.
        return if (value == "\u0002null\u0003") null else serializer.fromRouteString(value) as AbsenceResult
    }

    override fun serializeValue(value: AbsenceResult?): String {
        return value?.let { encodeForRoute(serializer.toRouteString(it)) }
            ?: "%02null%03"
    }

    override fun get(savedStateHandle: SavedStateHandle, key: String): AbsenceResult? {
        return savedStateHandle.get<AbsenceResult?>(key)
    }

    override fun put(savedStateHandle: SavedStateHandle, key: String, value: AbsenceResult?) {
        savedStateHandle[key] = value
    }
}
