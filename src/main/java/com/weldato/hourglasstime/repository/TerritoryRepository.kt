/*
 * Declares the territory operations. Reads cover territories, records, requests, tags, addresses
 * and the user's own territories and requests, and most take ignoreCache to skip a cached copy.
 * Writes check territories out and back in, save or delete requests, records, shares, addresses
 * and visits, and link or unlink tags. Every member returns a Flow of AsyncWork.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.DelegateUser
import com.weldato.hourglasstime.models.HGTag
import com.weldato.hourglasstime.models.HGTagLinkUnlink
import com.weldato.hourglasstime.models.Territory
import com.weldato.hourglasstime.models.TerritoryAddress
import com.weldato.hourglasstime.models.TerritoryAddressVisit
import com.weldato.hourglasstime.models.TerritoryRecord
import com.weldato.hourglasstime.models.TerritoryRequest
import com.weldato.hourglasstime.models.TerritoryShare
import com.weldato.hourglasstime.models.TerritoryShareStatus
import com.weldato.hourglasstime.models.TerritoryUser

import kotlinx.coroutines.flow.Flow

interface TerritoryRepository {
    /**
     * ignoreCache defaults to false, so a plain call may return data cached by an earlier read.
     */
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
    /**
     * searchText may be blank, in which case no search text is sent.
     */
    fun searchAddresses(searchText: String, tagIdToInclude: List<Int>, dncOnly: Boolean): Flow<AsyncWork<List<TerritoryAddress>>>
    fun getMyTerritories(ignoreCache: Boolean = false): Flow<AsyncWork<List<TerritoryUser>>>
    fun getMyRequests(ignoreCache: Boolean = false): Flow<AsyncWork<List<TerritoryRequest>>>
    fun getTerritory(territoryId: Int, ignoreCache: Boolean = false): Flow<AsyncWork<Territory>>
    /**
     * Addresses are read and cached per territory id.
     */
    fun getAddresses(territoryId: Int, ignoreCache: Boolean = false): Flow<AsyncWork<List<TerritoryAddress>>>

    /**
     * Checks the territory out to, and returns it from, the signed-in user.
     */
    fun checkOutMine(territoryId: Int): Flow<AsyncWork<TerritoryRecord>>
    fun returnMine(territoryId: Int): Flow<AsyncWork<Unit>>
    fun saveRecord(record: TerritoryRecord): Flow<AsyncWork<TerritoryRecord>>
    fun getShareUsers(): Flow<AsyncWork<List<DelegateUser>>>
    fun addShare(share: TerritoryShare): Flow<AsyncWork<TerritoryShare>>
    fun deleteShare(share: TerritoryShare): Flow<AsyncWork<Unit>>
    fun returnShare(status: TerritoryShareStatus): Flow<AsyncWork<TerritoryShareStatus>>
    fun saveAddress(address: TerritoryAddress): Flow<AsyncWork<TerritoryAddress>>
    fun deleteAddress(address: TerritoryAddress): Flow<AsyncWork<Unit>>
    /**
     * A visit with id 0 is created; any other id updates an existing visit.
     */
    fun saveVisit(visit: TerritoryAddressVisit): Flow<AsyncWork<TerritoryAddressVisit>>
    fun deleteVisit(visit: TerritoryAddressVisit): Flow<AsyncWork<Unit>>
    fun updateTags(linkUnlink: HGTagLinkUnlink): Flow<AsyncWork<Unit>>
}
