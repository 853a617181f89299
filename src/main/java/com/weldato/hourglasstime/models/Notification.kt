/*
 * Holds one serializable notification record, where type and status are nullable enums whose
 * serializers fall back to Unknown, and label may be omitted.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable
data class Notification(
    val id: Int,
    val congregationId: Int,
    val date: String,
    val classroom: Int,
    val part: Int,
    val type: NotificationType?,
    val flag: Int,
    val label: String? = null,
    val status: NotificationStatus?,
    val assignee: Int,
    val partner: DelegateUser?,
)
