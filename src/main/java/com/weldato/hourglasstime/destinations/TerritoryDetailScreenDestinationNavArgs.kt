/*
 * Carries the single territory id parsed from the detail route.
 */
package com.weldato.hourglasstime.destinations

data class TerritoryDetailScreenDestinationNavArgs(
    val territoryId: Int)
