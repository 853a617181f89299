/*
 * Serializable report payload whose fields all default to null, so any key missing from the input
 * decodes as null.
 */
package com.weldato.hourglasstime.ui.fsreports.model

import kotlinx.serialization.Serializable

@Serializable
data class IncomingReport(
    val month: Int? = null,
    val year: Int? = null,
    val minutes: Int? = null,
    val returnvisits: Int? = null,
    val studies: Int? = null,
    val placements: Int? = null,
    val videoshowings: Int? = null,
    val remarks: String? = null
)
