/*
 * Holds three reminder counts, each read from a snake_case JSON key.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HGJobReminderResult(
    @SerialName("push_count")
    val pushCount: Int,
    @SerialName("email_count")
    val emailCount: Int,
    @SerialName("email_sent")
    val emailSent: Int,
)
