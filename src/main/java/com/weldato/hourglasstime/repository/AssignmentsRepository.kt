/*
 * Declares assignment access as flows of AsyncWork: fetching a user's assignments (with an
 * optional force flag) and submitting notification statuses.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.Assignment
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.Notification

import kotlinx.coroutines.flow.Flow

interface AssignmentsRepository {
    fun getUserAssignments(userId: Int, force: Boolean = false): Flow<AsyncWork<List<Assignment>>>
    fun putNotificationStatus(notifications: List<Notification>): Flow<AsyncWork<List<Notification>>>
}
