/*
 * Builds the enum serializer from all constants, passing Unknown as fallback.
 */
package com.weldato.hourglasstime.models

object TerritoryAddressLocationTypeSerializer : EnumIgnoreUnknownSerializer<TerritoryAddressLocationType>(
    TerritoryAddressLocationType.entries.toTypedArray(),
    TerritoryAddressLocationType.Unknown
)
