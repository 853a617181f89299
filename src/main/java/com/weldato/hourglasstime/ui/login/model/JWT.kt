/*
 * Wraps a raw token string and lazily reads its expiry and user id from the second dot-separated
 * segment, a URL-safe Base64 JSON payload. Each lazy property calls decodeClaims separately, so
 * the payload is parsed once per property on first access.
 */
package com.weldato.hourglasstime.ui.login.model

import android.util.Base64
import com.weldato.hourglasstime.ui.utils.jsonSerializerLenient
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

data class JWT(val token: String) {

    val exp: Instant? by lazy {
        decodeClaims()?.exp?.let { Instant.ofEpochSecond(it) }
    }

    val uuid: String? by lazy {
        decodeClaims()?.userUUID
    }

    /**
     * Returns null when there are fewer than two segments, or when decoding or parsing throws.
     */
    private fun decodeClaims(): Claims? {
        val splitToken = token.split(".");
        if (splitToken.size < 2) {
            return null;
        }

        return runCatching {
            jsonSerializerLenient.decodeFromString<Claims>(
                String(
                    Base64.decode(
                        splitToken[1],
                        Base64.URL_SAFE
                    )
                )
            )
        }.getOrNull()
    }

    @Serializable
    data class Claims(
        val exp: Long? = null,
        @SerialName("user_uuid") val userUUID: String? = null,
    )

    // Refresh when the token has no readable expiry or expires within 90 days.
    val needsRefresh: Boolean by lazy {
        val claims = decodeClaims() ?: return@lazy true
        if (claims.exp == null) {
            return@lazy true
        }
        /**
         * Whole days are counted and truncated, so 89.9 days left gives 89 and refreshes; a past
         * expiry gives a negative count.
         */
        return@lazy Instant.now()
            .until(Instant.ofEpochSecond(claims.exp), ChronoUnit.DAYS) < 90
    }
}
