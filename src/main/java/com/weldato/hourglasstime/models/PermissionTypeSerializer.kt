package com.weldato.hourglasstime.models

/**
 * Takes every entry, with Unknown as the value for unmatched names.
 */
object PermissionTypeSerializer : EnumIgnoreUnknownSerializer<PermissionType>(
    PermissionType.entries.toTypedArray(),
    PermissionType.Unknown
)
