package com.weldato.hourglasstime.models

/**
 * entries includes Unknown, which is also given as the onUnknown fallback.
 */
object HGJobStatusSerializer : EnumIgnoreUnknownSerializer<HGJobStatus>(HGJobStatus.entries.toTypedArray(),
    onUnknown = HGJobStatus.Unknown)
