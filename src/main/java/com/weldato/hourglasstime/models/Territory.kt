/*
 * Models a territory record serialized with kotlinx and ordered for display. Its description and
 * boundary points are computed once, on first access. So the description keeps whichever part
 * order HGGlobals.territorySortByLocality held at that moment. Ordering puts enabled territories
 * first, optionally sorts by collated locality, then by the leading number and suffix parsed with
 * a shared regex.
 */
package com.weldato.hourglasstime.models

import com.google.android.gms.maps.model.LatLng
import com.weldato.hourglasstime.repository.HGGlobals
import com.weldato.hourglasstime.ui.utils.HGLocale
import com.weldato.hourglasstime.ui.utils.geoJSONToPoints
import kotlinx.serialization.Serializable

@Serializable
data class Territory(
    val id: Int,
    val number: String,
    val locality: String,
    val business: Boolean,
    val url: String?,
    val boundaries: String?,
    val annotations: String? = null,
    val notes: String?,
    val addresses: List<TerritoryAddress>,
    val disabled: Boolean,
    val tags: List<HGTag>? = null,
    val shares: List<TerritoryShare>? = null,
    val shareStatuses: List<TerritoryShareStatus>? = null,
    val children: List<Territory>? = null,
    val parentId: Int? = null
) : Comparable<Territory> {
    /**
     * Example: number " 12 " and locality "North" give "12 — North", or "North — 12" when sorting
     * by locality; a blank part is dropped.
     */
    val description: String by lazy {
        val num = number.trim()
        val loc = locality.trim()
        val firstPart = if (HGGlobals.territorySortByLocality) loc else num
        val secondPart = if (HGGlobals.territorySortByLocality) num else loc
        when {
            firstPart.isNotEmpty() && secondPart.isNotEmpty() -> "$firstPart — $secondPart"
            firstPart.isNotEmpty() -> firstPart
            else -> secondPart
        }
    }

    val allBoundaries: List<List<LatLng>>? by lazy {
        boundaries.geoJSONToPoints()
    }

    override fun compareTo(other: Territory): Int {
        if (!disabled && other.disabled) {
            return -1
        }

        if (disabled && !other.disabled) {
            return 1
        }

        if (HGGlobals.territorySortByLocality) {
            val loc1 = locality.trim()
            val loc2 = other.locality.trim()
            val localityComparison = HGLocale.collator.compare(loc1, loc2)
            if (localityComparison != 0) {
                return localityComparison
            }
        }

        // Every group can match empty text, so the pattern matches any string: "12b" yields 12 and
        // "b", while "B7" yields no digits and falls back to plain string order.
        val matchA = leadingNumberRegex.find(number.trim())
        val matchB = leadingNumberRegex.find(other.number.trim())

        if (matchA != null && matchB != null &&
            matchA.groupValues.size > 1 && matchB.groupValues.size > 1) {

            // Digits too long for an Int also give null and take the string fallback.
            val numA = matchA.groupValues[1].toIntOrNull()
            val numB = matchB.groupValues[1].toIntOrNull()
            val suffixA = matchA.groupValues.getOrNull(2)
            val suffixB = matchB.groupValues.getOrNull(2)

            if (numA != null && numB != null) {
                if (numA != numB) {
                    return numA.compareTo(numB)
                }
            } else {
                return number.compareTo(other.number)
            }

            if (suffixA != suffixB) {
                return HGLocale.collator.compare(suffixA, suffixB)
            }

            // When number and suffix tie, locality breaks the tie.
            return HGLocale.collator.compare(
                locality.trim(),
                other.locality.trim()
            )
        } else {
            return number.compareTo(other.number)
        }
    }

    companion object {
        val leadingNumberRegex = """^\s*(\d*)(\D*)\s*""".toRegex()
    }
}
