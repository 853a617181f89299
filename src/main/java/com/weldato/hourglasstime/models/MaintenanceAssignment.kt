/*
 * Holds a maintenance assignment decoded by kotlinx.serialization, keeping its dates as raw
 * strings under their JSON names and parsing them to LocalDate only on first read.
 */
package com.weldato.hourglasstime.models

import java.time.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MaintenanceAssignment(
    val id: Int,
    val taskId: Int,
    val assigneeText: String? = null,
    val assigneeUserId: Int? = null,
    val assigneeUser: DelegateUser? = null,
    @SerialName("due") val dueStr: String,
    @SerialName("assignedOn") val assignedOnStr: String,
    @SerialName("completed") val completedStr: String? = null,
    val notes: String? = null,
    val task: MaintenanceTask? = null,
    val helpers: List<MaintenanceHelper>? = null
) {
    /**
     * Parsing needs ISO text such as yyyy-MM-dd; other text throws at first access, not at
     * decoding.
     */
    val due: LocalDate by lazy { LocalDate.parse(dueStr) }
    val assignedOn: LocalDate by lazy { LocalDate.parse(assignedOnStr) }
    /**
     * Stays null when no completion date came in.
     */
    val completed: LocalDate? by lazy { completedStr?.let { LocalDate.parse(it) } }
}
