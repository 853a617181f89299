/*
 * Serializes TerritoryAddressStatus by its entries, passing Unknown to the base serializer as its
 * default value.
 */
package com.weldato.hourglasstime.models

internal object TerritoryAddressStatusSerializer : EnumIgnoreUnknownSerializer<TerritoryAddressStatus>(
    values = TerritoryAddressStatus.entries.toTypedArray(),
    defaultValue = TerritoryAddressStatus.Unknown,
)
