/*
 * Builds the UserStatus serializer from every entry, with Unknown as the extra argument.
 */
package com.weldato.hourglasstime.models

object UserStatusSerializer: EnumIgnoreUnknownSerializer<UserStatus>(
    UserStatus.entries.toTypedArray(),
    UserStatus.Unknown
)
