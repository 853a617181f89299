/*
 * Holds the three screen arguments, and only territoryAddressId may be null.
 */
package com.weldato.hourglasstime.destinations

data class TerritoryAddressScreenDestinationNavArgs(
    val isTerritoryBusiness: Boolean,
    val territoryId: Int,
    val territoryAddressId: Int?,
)
