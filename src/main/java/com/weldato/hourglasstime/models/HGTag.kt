/*
 * A serializable tag whose lazy properties turn raw fields into UI values: a Compose colour from a
 * named palette entry or hex string, a string resource for known global names, and an Either that
 * maps negative ids onto HGPseudoTag entries. displayName prefers the pseudo resource, then the
 * global resource, then the plain name. Tags sort by name.
 */
package com.weldato.hourglasstime.models

import android.content.Context
import androidx.compose.ui.graphics.Color
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.utils.Either
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class HGTag(
    val id: Int,
    val name: String,
    val category: HGTagCategory,
    val color: String?,
    @SerialName("allow_multi") val allowMulti: Boolean,
    val global: Boolean,
    @Transient val pseudoResourceId: Int? = null
) : Comparable<HGTag> {

    val displayColor: Color by lazy {
        when(color) {
            "primary" -> Color(0xFF9E8B5E)
            "secondary" -> Color(0xFF6E757C)
            "success" -> Color(0xFF408558)
            "danger" -> Color(0xFFCB444A)
            "warning" -> Color(0xFFF6C344)
            "info" -> Color(0xFF17a2b8)
            "light" -> Color.Unspecified
            "dark" -> Color.Unspecified
            else -> {
                // Hex colour with an optional leading '#'
                val hex = color?.removePrefix("#")
                // Only exactly six hex digits pass; eight-digit ARGB or three-digit shorthand
                // falls to Unspecified.
                if (hex != null && Regex("[0-9A-Fa-f]{6}").matches(hex)) {
                    // Forces full alpha, e.g. "#408558" becomes 0x408558 or 0xFF000000 =
                    // 0xFF408558.
                    Color(hex.toLong(16) or 0xFF000000L)
                } else {
                    Color.Unspecified
                }
            }
        }
    }

    /**
     * Non-global tags and unlisted global names both give null.
     */
    val resourceIdForGlobal: Int? by lazy {
        if (global) {
            when (name) {
                "keyholder" -> R.string.tags_keyholder
                "campaign" -> R.string.tags_campaign
                "nt" -> R.string.schedules_territory_no_trespassing
                "dnc" -> R.string.schedules_territory_do_not_call
                "foreign_lang" -> R.string.schedules_territory_foreign_lang
                "business" -> R.string.schedules_territory_business
                "keyman" -> R.string.smpw_keyman
                else -> null
            }
        } else null
    }

    /**
     * A tag whose id is a pseudo tag's value stands for that pseudo tag; an unknown negative id
     * gives null.
     */
    val asEither: Either<HGTag, HGPseudoTag>? by lazy {
        if (id < 0) HGPseudoTag.entries.firstOrNull { it.value == id }?.let { Either.right(it) }
        else Either.left(this)
    }

    fun displayName(context: Context): String {
        if (pseudoResourceId != null) {
            return context.resources.getString(pseudoResourceId)
        }
        if (global) {
            resourceIdForGlobal?.let { resourceId ->
                return context.resources.getString(resourceId)
            }
        } else {
            return name
        }
        // Reached only for a global tag whose name has no resource mapping, which shows an empty
        // label.
        return ""
    }

    override fun compareTo(other: HGTag): Int {
        // String.compareTo orders by character code, so it is case-sensitive and not locale-aware.
        return name.compareTo(other.name)
    }
}
