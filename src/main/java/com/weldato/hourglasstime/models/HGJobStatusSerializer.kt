package com.weldato.hourglasstime.models

/**
 * entries includes Unknown, which is also given as the defaultValue fallback.
 */
object HGJobStatusSerializer : EnumIgnoreUnknownSerializer<HGJobStatus>(HGJobStatus.entries.toTypedArray(),
    defaultValue = HGJobStatus.Unknown)
