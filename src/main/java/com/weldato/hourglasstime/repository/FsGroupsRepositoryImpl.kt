/*
 * Builds the list of groups with their members as a Flow of AsyncWork, run by asyncOpFlowOnIO on
 * the injected dispatcher. The shared CacheRepository is read first, and HourglassApi is called
 * only when needed, with its result written back into that cache.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.api.HourglassApi
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.FSGroupWithMembers
import com.weldato.hourglasstime.ui.utils.asyncOpFlowOnIO
import kotlinx.coroutines.flow.Flow
import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent

@Single(binds = [FsGroupsRepository::class])
internal class FsGroupsRepositoryImpl : FsGroupsRepository {
    /**
     * These delegates resolve lazily through Koin's global context on first access, so Koin must
     * already be started before getFsGroupMembers runs.
     */
    private val dispatcher: CoroutineDispatcherProvider by KoinJavaComponent.inject(CoroutineDispatcherProvider::class.java)
    private val client: HourglassApi by KoinJavaComponent.inject(HourglassApi::class.java)
    private val cacheRepo: CacheRepository by KoinJavaComponent.inject(CacheRepository::class.java)

    // Serves cached members unless forced; otherwise fetches and refreshes the cache.
    override fun getFsGroupMembers(force: Boolean): Flow<AsyncWork<List<FSGroupWithMembers>>> = asyncOpFlowOnIO(dispatcher) {
        // takeIf yields null when force is true or nothing is cached, and the elvis then falls
        // through to the network call; an empty cached list is not null, so it is still served.
        cacheRepo.fsGroupMembers.takeIf { !force && it != null } ?: client.getFsGroupMembers().also {
            cacheRepo.updateFsGroupMembers(it)
        }
    }
}
