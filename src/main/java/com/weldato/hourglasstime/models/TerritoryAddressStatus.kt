/*
 * Maps each visit outcome for a territory address to a label string resource, an icon drawable and
 * a tint color, each computed lazily per entry on first access. Serialization goes through
 * TerritoryAddressStatusSerializer, which is given Unknown as its default.
 */
package com.weldato.hourglasstime.models

import androidx.compose.ui.graphics.Color
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.theme.HGColors
import kotlinx.serialization.Serializable

@Serializable(TerritoryAddressStatusSerializer::class)
enum class TerritoryAddressStatus {
    NotHome,
    NotInterested,
    ReturnVisit,
    Worked,
    Unknown;

    val stringResourceId: Int by lazy {
        when (this) {
            NotHome -> R.string.schedules_territory_address_not_home
            NotInterested -> R.string.schedules_territory_address_not_interested
            ReturnVisit -> R.string.schedules_midweek_return_visit
            Worked -> R.string.schedules_territory_address_worked
            Unknown -> R.string.general_none
        }
    }

    val painterResourceId: Int by lazy {
        when (this) {
            NotHome -> R.drawable.baseline_home_24
            NotInterested -> R.drawable.baseline_front_hand_24
            ReturnVisit -> R.drawable.outline_cycle_24
            Worked -> R.drawable.baseline_checkcircle_fill_24
            Unknown -> R.drawable.question_mark_24px
        }
    }

    /**
     * Unknown is the only entry whose color does not come from the shared HGColors instance; it
     * uses plain gray.
     */
    val tintColor: Color by lazy {
        when (this) {
            NotHome -> hgColors.mediumTeal
            NotInterested -> hgColors.orange
            ReturnVisit -> hgColors.midGreen
            Worked -> hgColors.weekendMeeting
            Unknown -> Color.Gray
        }
    }

    companion object {
        /**
         * Created once with the companion and shared by every entry's tintColor.
         */
        val hgColors = HGColors()
    }
}
