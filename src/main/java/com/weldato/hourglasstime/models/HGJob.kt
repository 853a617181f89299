/*
 * Describes one job record decoded from JSON; userId reads the key userID, and status decodes
 * through HGJobStatusSerializer.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HGJob(
    val id: String,
    @SerialName("userID")
    val userId: Int,
    val type: String,
    val status: HGJobStatus,
    val result: String,
)
