/*
 * Binds NotificationStatus to the shared enum serializer, passing all entries and Unknown.
 */
package com.weldato.hourglasstime.models

object NotificationStatusSerializer :
    EnumIgnoreUnknownSerializer<NotificationStatus>(
        NotificationStatus.entries.toTypedArray(),
        NotificationStatus.Unknown
    )
