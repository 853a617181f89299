package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

/**
 * A public talk outline: its number (0 or below when it has none) and title.
 */
@Serializable
data class PublicTalk(
    val number: Int,
    val title: String
)
