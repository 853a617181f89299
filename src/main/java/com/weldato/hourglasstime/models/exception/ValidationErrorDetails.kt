/*
 * Serializable pair of a name and a message, both required non-null strings.
 */
package com.weldato.hourglasstime.models.exception

import kotlinx.serialization.Serializable

@Serializable
data class ValidationErrorDetails(
    val name: String,
    val message: String
)
