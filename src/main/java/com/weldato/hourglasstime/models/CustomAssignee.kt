/*
 * Pairs an assignee id with an optional DelegateUser; JSON keys match property names.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable
data class CustomAssignee(
    val id: Int,
    val assigneeId: Int,
    val redactedUser: DelegateUser?
)
