/*
 * Serializable request pairing an assignment id with its completion date.
 */
package com.weldato.hourglasstime.models

import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

@Serializable
data class MaintenanceCompletionRequest(
    val assignmentId: Int,
    val completionDate: LocalDate
)
