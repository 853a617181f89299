/*
 * Serializable record of one user's public witnessing preferences, mapping snake_case JSON keys to
 * camelCase properties.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only userId has no default, so decoding fails without user_id.
 */
@Serializable
data class PublicWitnessingPreferences(
    val id: Int = 0,
    @SerialName("user_id") val userId: Int,
    val notes: String = "",
    @SerialName("per_day") val perDay: Int = 0,
    @SerialName("per_week") val perWeek: Int = 0,
    @SerialName("per_month") val perMonth: Int = 0,
)
