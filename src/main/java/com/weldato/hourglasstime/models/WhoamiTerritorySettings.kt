package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

/**
 * The congregation's territory settings. Every key may be left out, so WhoamiTerritorySettings()
 * holds the defaults.
 */
@Serializable
data class WhoamiTerritorySettings(
    val allowRequests: Boolean = false, // If true, publishers may request territories
    val maxTerritoriesRequest: Int? = null, // The most territories a publisher may hold; at that count no more can be requested
    val pubViewAll: Boolean? = false, // If true, publishers see every territory
    val checkoutDisplayCount: Int = 10, // How many territories the checkout list offers
    val defaultCheckoutTag: List<HGTag>? = null, // Tags (pseudo tags by their negative ids) preselected for checkout
    val sortByLocality: Boolean? = false, // If true, territories sort by locality before number
    val emphasizeAddressNames: Boolean? = false, // If true, an address shows its name first
    val addressVisits: Boolean? = false, // If true, visits are recorded per address
)
