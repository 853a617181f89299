/*
 * Binds the status enum to the generic serializer, passing every entry and Unknown as the fallback
 * value.
 */
package com.weldato.hourglasstime.models

object TerritoryShareStatusTypeSerializer : EnumIgnoreUnknownSerializer<TerritoryShareStatusType>(
    TerritoryShareStatusType.entries.toTypedArray(), TerritoryShareStatusType.Unknown
)
