/*
 * Serializable info board category whose natural ordering puts lower sortOrder values first and
 * ignores id.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable
data class HGInfoBoardCategory(
    val id: Int,
    val name: String,
    val sortOrder: Int = 0,
) : Comparable<HGInfoBoardCategory> {

    // Orders by sortOrder first, then by name
    override fun compareTo(other: HGInfoBoardCategory): Int {
        if (sortOrder != other.sortOrder) {
            return sortOrder.compareTo(other.sortOrder)
        }
        // Ties fall to case-sensitive String comparison, so with both at sortOrder 0, "Zed"
        // precedes "apple"; equal names give 0 even when ids differ.
        return name.compareTo(other.name)
    }
}
