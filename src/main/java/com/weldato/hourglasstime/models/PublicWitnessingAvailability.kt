/*
 * Serializable availability record whose snake_case JSON keys map onto camelCase properties
 * through SerialName.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PublicWitnessingAvailability(
    val id: Int,
    @SerialName("user_id")
    val userId: Int,
    @SerialName("default_id")
    val defaultId: Int
)
