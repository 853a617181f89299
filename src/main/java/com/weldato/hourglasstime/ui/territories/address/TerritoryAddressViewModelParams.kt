/*
 * Holds a business flag, a territory id and a nullable territory address id.
 */
package com.weldato.hourglasstime.ui.territories.address

data class TerritoryAddressViewModelParams(
    val isTerritoryBusiness: Boolean,
    val territoryId: Int,
    val territoryAddressId: Int?
)
