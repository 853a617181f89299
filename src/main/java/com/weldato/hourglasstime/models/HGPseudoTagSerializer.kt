package com.weldato.hourglasstime.models

/**
 * Unknown, with value 0, is given as the onUnknown fallback.
 */
object HGPseudoTagSerializer : EnumIgnoreUnknownSerializer<HGPseudoTag>(HGPseudoTag.entries.toTypedArray(),
    onUnknown = HGPseudoTag.Unknown)
