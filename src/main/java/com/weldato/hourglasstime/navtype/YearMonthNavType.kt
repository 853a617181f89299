/*
 * Converts a nullable java.time.YearMonth for navigation arguments. Routes carry the text from the
 * injected Serializable serializer, while Bundle and SavedStateHandle hold the YearMonth object
 * itself, which works because YearMonth implements java.io.Serializable.
 */
package com.weldato.hourglasstime.navtype

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.lifecycle.SavedStateHandle
import com.ramcosta.composedestinations.navargs.DestinationsNavType
import com.ramcosta.composedestinations.navargs.DestinationsNavTypeSerializer
import com.ramcosta.composedestinations.navargs.utils.encodeForRoute
import java.io.Serializable
import java.time.YearMonth

/**
 * Routes carry the YearMonth as serialized text; Bundle and SavedStateHandle hold the Serializable
 * itself. Null is allowed at every step, and a missing key reads back as null.
 */
class YearMonthNavType(
    private val serializer: DestinationsNavTypeSerializer<Serializable>
) : DestinationsNavType<YearMonth?>() {

    /**
     * Passing the class lets BundleCompat check the stored type; a missing key gives null.
     */
    override fun get(bundle: Bundle, key: String): YearMonth? =
        BundleCompat.getSerializable(bundle, key, YearMonth::class.java)

    override fun put(bundle: Bundle, key: String, value: YearMonth?) {
        bundle.putSerializable(key, value)
    }

    /**
     * Text equal to the decoded null marker gives null. Anything else goes to the serializer, and
     * the cast throws if the result is not a YearMonth.
     */
    override fun parseValue(value: String): YearMonth? {
        return if (value == "\u0002null\u0003") null else serializer.fromRouteString(value) as YearMonth
    }

    override fun serializeValue(value: YearMonth?): String {
        return value?.let { encodeForRoute(serializer.toRouteString(it)) }
            ?: "%02null%03"
    }

    override fun get(savedStateHandle: SavedStateHandle, key: String): YearMonth? {
        return savedStateHandle.get<YearMonth?>(key)
    }

    override fun put(savedStateHandle: SavedStateHandle, key: String, value: YearMonth?) {
        savedStateHandle[key] = value
    }
}
