/*
 * Serializable meeting part with lazy helpers that flag a blank title and read the minute count
 * from the time text.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable
data class MMPart(
    val id: Int,
    var title: String,
    val info: String,
    val time: String,
    val type: MMPartType?,
    val counsel_point: CounselPoint?,
    val counsel_point_txt: String?
) {
    companion object {
        val NumberRegex = "\\d+".toRegex()
    }

    /**
     * Cached on first read, so later edits to title are not reflected.
     */
    val titleIsBlank: Boolean by lazy { title.trim().isBlank() }
    val lengthMinutes: Int? by lazy {
        // Takes only the first run of digits: "5 min." gives 5, and text with no digits gives
        // null.
        time.let { NumberRegex.find(it)?.value?.toIntOrNull() }
    }
}
