/*
 * Declares one call that returns groups with their members as a Flow of AsyncWork; force defaults
 * to false.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.FSGroupWithMembers

import kotlinx.coroutines.flow.Flow

interface FsGroupsRepository {
    fun getFsGroupMembers(force: Boolean = false): Flow<AsyncWork<List<FSGroupWithMembers>>>
}
