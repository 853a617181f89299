/*
 * Serializable maintenance task with a required id and name; instructions and notes default to
 * null when absent.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable
data class MaintenanceTask(
    val id: Int,
    val name: String,
    val instructions: String? = null,
    val notes: String? = null
)
