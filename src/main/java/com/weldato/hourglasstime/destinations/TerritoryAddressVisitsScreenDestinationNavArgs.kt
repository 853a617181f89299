/*
 * Typed values the visits destination parses from its three route segments.
 */
package com.weldato.hourglasstime.destinations

data class TerritoryAddressVisitsScreenDestinationNavArgs(
    val territoryId: Int,
    val territoryAddressId: Int,
    val isTerritoryBusiness: Boolean
)
