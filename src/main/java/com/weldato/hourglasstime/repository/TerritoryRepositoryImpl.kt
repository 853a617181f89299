package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.api.HourglassApi
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.HGTag
import com.weldato.hourglasstime.models.HGTagCategory
import com.weldato.hourglasstime.models.Territory
import com.weldato.hourglasstime.models.TerritoryAddress
import com.weldato.hourglasstime.models.TerritoryRecord
import com.weldato.hourglasstime.models.TerritoryRequest
import com.weldato.hourglasstime.ui.utils.asyncOpFlowOnIO

import java.time.LocalDate

import kotlinx.coroutines.flow.Flow

import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent

@Single(binds = [TerritoryRepository::class])
class TerritoryRepositoryImpl : TerritoryRepository {
    private val dispatcher: CoroutineDispatcherProvider by KoinJavaComponent.inject(CoroutineDispatcherProvider::class.java)
    private val client: HourglassApi by KoinJavaComponent.inject(HourglassApi::class.java)
    private val cacheRepo: CacheRepository by KoinJavaComponent.inject(CacheRepository::class.java)

    override fun getTerritories(ignoreCache: Boolean): Flow<AsyncWork<List<Territory>>> = asyncOpFlowOnIO(dispatcher) {
        cacheRepo.territories?.takeIf { !ignoreCache }
            ?: client.getTerritories().also { cacheRepo.updateTerritories(it) }
    }

    override fun getRecords(latestOnly: Boolean, ignoreCache: Boolean): Flow<AsyncWork<List<TerritoryRecord>>> = asyncOpFlowOnIO(dispatcher) {
        // The cache holds the full record list only.
        cacheRepo.territoryRecords?.takeIf { !ignoreCache && !latestOnly }
            ?: client.getTerritoryRecords(latestOnly).also {
                if (!latestOnly) cacheRepo.updateTerritoryRecords(it)
            }
    }

    override fun getRequests(ignoreCache: Boolean): Flow<AsyncWork<List<TerritoryRequest>>> = asyncOpFlowOnIO(dispatcher) {
        cacheRepo.territoryRequests?.takeIf { !ignoreCache }
            ?: client.getTerritoryRequests().also { cacheRepo.updateTerritoryRequests(it) }
    }

    override fun saveRequest(request: TerritoryRequest): Flow<AsyncWork<TerritoryRequest>> = asyncOpFlowOnIO(dispatcher) {
        client.postTerritoryRequest(request).also { saved ->
            cacheRepo.territoryRequests?.let { cacheRepo.updateTerritoryRequests(it + saved) }
        }
    }

    override fun deleteRequest(request: TerritoryRequest): Flow<AsyncWork<Unit>> = asyncOpFlowOnIO(dispatcher) {
        client.deleteTerritoryRequest(request.id)
        cacheRepo.territoryRequests?.let { requests ->
            cacheRepo.updateTerritoryRequests(requests.filter { it.id != request.id })
        }
    }

    override fun checkOut(territory: Territory, userId: Int): Flow<AsyncWork<TerritoryRecord>> = asyncOpFlowOnIO(dispatcher) {
        // A new open record, started today, assigns the territory to the user.
        client.putTerritoryRecord(
            TerritoryRecord(0, territory.id, userId, LocalDate.now().toString())
        ).also { cacheRepo.clearTerritories() }
    }

    override fun getTerritoryTags(): Flow<AsyncWork<List<HGTag>>> = asyncOpFlowOnIO(dispatcher) {
        tags().filter { it.category == HGTagCategory.Territory }
    }

    override fun getAddressTags(): Flow<AsyncWork<List<HGTag>>> = asyncOpFlowOnIO(dispatcher) {
        tags().filter { it.category == HGTagCategory.Address }
    }

    private suspend fun tags(): List<HGTag> =
        cacheRepo.tags ?: client.getTags().also { cacheRepo.updateTags(it) }

    override fun searchAddresses(
        searchText: String,
        tagIdToInclude: List<Int>,
        dncOnly: Boolean
    ): Flow<AsyncWork<List<TerritoryAddress>>> = asyncOpFlowOnIO(dispatcher) {
        client.searchTerritoryAddresses(searchText.ifBlank { null }, tagIdToInclude, dncOnly)
    }
}
