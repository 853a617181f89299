package com.weldato.hourglasstime.models

/**
 * Unknown, with value 0, is given as the defaultValue fallback.
 */
object HGPseudoTagSerializer : EnumIgnoreUnknownSerializer<HGPseudoTag>(HGPseudoTag.entries.toTypedArray(),
    defaultValue = HGPseudoTag.Unknown)
