/*
 * Defines special tag ids with negative values, each lazily mapped to a string resource, a color
 * name and a synthetic HGTag built from both; Unknown, with id 0, is the serializer's fallback.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.R

import kotlinx.serialization.Serializable

@Serializable(with = HGPseudoTagSerializer::class)
enum class HGPseudoTag(val value: Int) {
    Untagged(-1),
    All(-2),
    NonBusiness(-3),
    Unknown(0);

    val resourceId: Int by lazy {
        when (this) {
            Untagged -> R.string.tags_untagged
            All -> R.string.schedules_fill_all
            NonBusiness -> R.string.tags_non_business
            else -> R.string.report_list_month_error
        }
    }

    /**
     * Unknown, and any other unmatched constant, gets an empty color name.
     */
    val colorName by lazy {
        when (this) {
            Untagged -> "warning"
            All -> "danger"
            NonBusiness -> "info"
            else -> ""
        }
    }

    /**
     * Computed once per constant; name stays empty, and the label is carried as pseudoResourceId.
     */
    val asTag by lazy {
        HGTag(
            id = value,
            name = "",
            category = HGTagCategory.Territory,
            color = colorName,
            allowMulti = true,
            global = true,
            pseudoResourceId = resourceId,
        )
    }
}
