package com.weldato.hourglasstime.models

// Safe enum serializer for MMPartType - gracefully handles unknown values
object MMPartTypeSerializer : EnumIgnoreUnknownSerializer<MMPartType>(
    MMPartType.entries.toTypedArray(),
    MMPartType.Unknown
)
