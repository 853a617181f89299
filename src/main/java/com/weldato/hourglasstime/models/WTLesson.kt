/*
 * Serializable lesson record: a title plus two songs, each possibly null.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable
data class WTLesson(
    val song1: Song?,
    val song2: Song?,
    val title: String
)
