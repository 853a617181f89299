/*
 * Serves info board overviews cache-first: getOverview reads CacheRepository and returns a hit,
 * but on a miss, or when force is true, fetches from HourglassApi and writes the result back to
 * the cache, all inside asyncOpFlowOnIO on the injected dispatcher.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.api.HourglassApi
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.HGInfoBoardOverview
import com.weldato.hourglasstime.ui.utils.asyncOpFlowOnIO
import kotlinx.coroutines.flow.Flow
import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent

@Single(binds = [InfoBoardRepository::class])
class InfoBoardRepositoryImpl : InfoBoardRepository {
    /**
     * The dispatcher, client and cache are resolved lazily from Koin on first use.
     */
    private val dispatcher: CoroutineDispatcherProvider by KoinJavaComponent.inject(CoroutineDispatcherProvider::class.java)
    private val client: HourglassApi by KoinJavaComponent.inject(HourglassApi::class.java)
    private val cacheRepo: CacheRepository by KoinJavaComponent.inject(CacheRepository::class.java)

    override fun getOverview(
        lGroup: Int,
        force: Boolean
    ): Flow<AsyncWork<HGInfoBoardOverview>> = asyncOpFlowOnIO(dispatcher) {
        val cacheResult = cacheRepo.getInfoBoard(lGroup)
        // With force true the cache is still read but ignored, so every forced call reaches the
        // network and overwrites the cached entry.
        if (cacheResult != null && !force) {
            return@asyncOpFlowOnIO cacheResult
        }

        client.getInfoBoardOverview(lGroup).also {
            cacheRepo.updateInfoBoard(lGroup, it)
        }
    }
}
