/*
 * Serializable record pairing a user ID with a month and year; the JSON key for the ID is user_id.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FutureAP (
    @SerialName("user_id") val userId: Int,
    @SerialName("month") val month: Int,
    @SerialName("year") val year: Int,
)
