package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.HGTag
import com.weldato.hourglasstime.models.Territory
import com.weldato.hourglasstime.models.TerritoryAddress
import com.weldato.hourglasstime.models.TerritoryRecord
import com.weldato.hourglasstime.models.TerritoryRequest

import kotlinx.coroutines.flow.Flow

interface TerritoryRepository {
    fun getTerritories(ignoreCache: Boolean = false): Flow<AsyncWork<List<Territory>>>
    fun getRecords(latestOnly: Boolean, ignoreCache: Boolean = false): Flow<AsyncWork<List<TerritoryRecord>>>
    fun getRequests(ignoreCache: Boolean = false): Flow<AsyncWork<List<TerritoryRequest>>>
    fun saveRequest(request: TerritoryRequest): Flow<AsyncWork<TerritoryRequest>>
    fun deleteRequest(request: TerritoryRequest): Flow<AsyncWork<Unit>>

    /**
     * Checks the territory out to userId, who need not be the signed-in user.
     */
    fun checkOut(territory: Territory, userId: Int): Flow<AsyncWork<TerritoryRecord>>
    fun getTerritoryTags(): Flow<AsyncWork<List<HGTag>>>
    fun getAddressTags(): Flow<AsyncWork<List<HGTag>>>
    fun searchAddresses(searchText: String, tagIdToInclude: List<Int>, dncOnly: Boolean): Flow<AsyncWork<List<TerritoryAddress>>>
}
