/*
 * Binds OtherScheduleKind to the shared enum serializer, passing all entries and Unknown.
 */
package com.weldato.hourglasstime.models

object OtherScheduleKindSerializer :
    EnumIgnoreUnknownSerializer<OtherScheduleKind>(
        OtherScheduleKind.entries.toTypedArray(),
        OtherScheduleKind.Unknown
    )
