/*
 * Binds NotificationType to the shared enum serializer, passing all entries and Unknown.
 */
package com.weldato.hourglasstime.models

object NotificationTypeSerializer : EnumIgnoreUnknownSerializer<NotificationType>(
    NotificationType.entries.toTypedArray(),
    NotificationType.Unknown
)
