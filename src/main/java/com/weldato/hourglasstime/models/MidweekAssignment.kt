/*
 * Serializable record pairing a classroom and part number with an optional assignee and assistant.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable
data class MidweekAssignment(
    val assignee: DelegateUser?,
    val assistant: DelegateUser?,
    val classroom: Int,
    val part: Int,
)
