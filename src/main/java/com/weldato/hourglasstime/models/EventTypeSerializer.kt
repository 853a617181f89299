/*
 * Maps EventType names to constants, with any unrecognised name becoming EventType.Unknown.
 */
package com.weldato.hourglasstime.models

object EventTypeSerializer : EnumIgnoreUnknownSerializer<EventType>(
    EventType.entries.toTypedArray(),
    EventType.Unknown
)
