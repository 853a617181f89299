package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

/**
 * A postal address. Id 0 marks one not saved yet; every line may be null, so Address() is a blank
 * form.
 */
@Serializable
data class Address(
    val id: Int = 0,
    val line1: String? = null,
    val line2: String? = null,
    val city: String? = null,
    val state: String? = null,
    val postalCode: String? = null,
    val country: String? = null,
) {
    // Worth saving only when at least one line holds text.
    val canBeSaved: Boolean by lazy {
        listOf(line1, line2, city, state, postalCode, country).any { !it.isNullOrBlank() }
    }
}
