package com.weldato.hourglasstime.models.exception

import kotlinx.serialization.Serializable

/**
 * The error body the server sends when a request fails validation: one entry per rejected field.
 */
@Serializable
data class ValidationFailure(
    val errorDetails: List<ValidationErrorDetails>? = null
)
