package com.weldato.hourglasstime.models

/**
 * Takes every entry, with Unknown as the value for unmatched names.
 */
object PioneerSerializer : EnumIgnoreUnknownSerializer<Pioneer>(
    Pioneer.entries.toTypedArray(),
    Pioneer.Unknown
)
