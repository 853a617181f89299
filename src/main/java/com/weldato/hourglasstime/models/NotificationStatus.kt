/*
 * Lists notification states, decoded by NotificationStatusSerializer with Unknown as fallback.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable(with = NotificationStatusSerializer::class)
enum class NotificationStatus {
    Pending,
    Declined,
    Complete,
    Unknown
}
