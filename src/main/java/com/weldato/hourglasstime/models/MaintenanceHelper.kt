/*
 * Serializable helper record: an id plus optional assignee text and assignee user, both null
 * unless given.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable
data class MaintenanceHelper(
    val id: Int,
    val assigneeText: String? = null,
    val assigneeUser: DelegateUser? = null
)
