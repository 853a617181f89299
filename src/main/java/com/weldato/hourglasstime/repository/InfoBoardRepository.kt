/*
 * Declares loading an info board overview for a group as a flow of AsyncWork results.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.HGInfoBoardOverview
import kotlinx.coroutines.flow.Flow

interface InfoBoardRepository {
    fun getOverview(lGroup: Int, force: Boolean = false): Flow<AsyncWork<HGInfoBoardOverview>>
}
