/*
 * Holds one board link decoded by kotlinx.serialization, reads its "createdAt" text as a date-time
 * when first needed, and orders links by sortOrder, then by title.
 */
package com.weldato.hourglasstime.models

import java.time.LocalDateTime
import java.time.ZonedDateTime

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HGInfoBoardItemLink(
    val id: Int,
    val title: String,
    val url: String,
    val thumbUrl: String,
    val categoryId: Int? = null,
    @SerialName("createdAt") val createdAtStr: String,
    val sortOrder: Int = 0,
) : Comparable<HGInfoBoardItemLink> {

    /**
     * Parsed once, on first read. The text must carry an offset or zone, and only the local clock
     * time is kept. Bad text throws here, not while decoding.
     */
    val createdAt: LocalDateTime by lazy {
        ZonedDateTime.parse(createdAtStr).toLocalDateTime()
    }

    /**
     * Titles break ties only when sortOrder is equal, and are compared case-sensitively.
     */
    override fun compareTo(other: HGInfoBoardItemLink): Int {
        // sortOrder 기준 1차 정렬
        if (sortOrder != other.sortOrder)
            return sortOrder.compareTo(other.sortOrder)

        // 타이틀 기준 2차 정렬
        return title.compareTo(other.title)
    }
}
