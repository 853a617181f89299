/*
 * Serializable record pairing a label and integer flag with an optional assignee, which may be
 * null.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable
data class CustomMemorialAssignment(
    val label: String,
    val flag: Int,
    val assignee: DelegateUser?
)
