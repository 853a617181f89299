/*
 * Classifies the location type of a territory address and maps each type to a display string
 * resource.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.R
import kotlinx.serialization.Serializable

/**
 * Serialization goes through TerritoryAddressLocationTypeSerializer, which is given Unknown as its
 * fallback.
 */
@Serializable(with = TerritoryAddressLocationTypeSerializer::class)
enum class TerritoryAddressLocationType {
    Business,
    Residence,
    Custom,
    Unknown;

    /**
     * Computed once per constant on first access; Unknown takes the else branch.
     */
    val stringResourceId: Int by lazy {
        when (this) {
            Business -> R.string.schedules_territory_business
            Residence -> R.string.schedules_territory_residence
            Custom -> R.string.general_custom
            else -> R.string.report_list_month_error
        }
    }
}
