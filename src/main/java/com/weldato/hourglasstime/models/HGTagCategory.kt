/*
 * Tag categories, decoded by HGTagCategorySerializer with Unknown passed as fallback.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable(with = HGTagCategorySerializer::class)
enum class HGTagCategory {
    Territory,
    User,
    Address,
    TerritoryRecord,
    SmpwUser,
    Unknown
}
