/*
 * Groups a board's categories and item links into one serializable value.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable
data class HGInfoBoardOverview(
    val categories: List<HGInfoBoardCategory>,
    val itemLinks: List<HGInfoBoardItemLink>
)
