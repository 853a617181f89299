/*
 * Implements territory operations as asyncOpFlowOnIO blocks on the injected dispatcher, each
 * calling the API client and keeping the CacheRepository in step. Reads return the cached value
 * unless ignoreCache is set or nothing is cached, and otherwise fetch and store. Writes either
 * patch a cached list, as for requests, or clear the territory cache once the server accepts them.
 * Adding, deleting and returning shares and the address search go straight to the API.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.api.HourglassApi
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.DelegateUser
import com.weldato.hourglasstime.models.HGTag
import com.weldato.hourglasstime.models.HGTagCategory
import com.weldato.hourglasstime.models.HGTagLinkUnlink
import com.weldato.hourglasstime.models.Territory
import com.weldato.hourglasstime.models.TerritoryAddress
import com.weldato.hourglasstime.models.TerritoryAddressVisit
import com.weldato.hourglasstime.models.TerritoryRecord
import com.weldato.hourglasstime.models.TerritoryRequest
import com.weldato.hourglasstime.models.TerritoryShare
import com.weldato.hourglasstime.models.TerritoryShareStatus
import com.weldato.hourglasstime.models.TerritoryUser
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
                // A latest-only result is partial, and storing it would make a later full read
                // return too few records. For example, getRecords(true, false) always calls the
                // API and leaves the cache as it was.
                if (!latestOnly) cacheRepo.updateTerritoryRecords(it)
            }
    }

    override fun getRequests(ignoreCache: Boolean): Flow<AsyncWork<List<TerritoryRequest>>> = asyncOpFlowOnIO(dispatcher) {
        cacheRepo.territoryRequests?.takeIf { !ignoreCache }
            ?: client.getTerritoryRequests().also { cacheRepo.updateTerritoryRequests(it) }
    }

    override fun saveRequest(request: TerritoryRequest): Flow<AsyncWork<TerritoryRequest>> = asyncOpFlowOnIO(dispatcher) {
        // The saved request is appended only when a cached list exists; with no cache, the next
        // getRequests fetches it anyway. The server's copy is cached, not the argument.
        client.postTerritoryRequest(request).also { saved ->
            cacheRepo.territoryRequests?.let { cacheRepo.updateTerritoryRequests(it + saved) }
        }
    }

    override fun deleteRequest(request: TerritoryRequest): Flow<AsyncWork<Unit>> = asyncOpFlowOnIO(dispatcher) {
        // The API call comes first, so if it throws, the cached list keeps the request; the filter
        // then drops every entry with that id.
        client.deleteTerritoryRequest(request.id)
        cacheRepo.territoryRequests?.let { requests ->
            cacheRepo.updateTerritoryRequests(requests.filter { it.id != request.id })
        }
    }

    /**
     * also runs only after the put returns, so the territory cache is cleared only on success. The
     * start date is today in ISO yyyy-MM-dd form.
     */
    override fun checkOut(territory: Territory, userId: Int): Flow<AsyncWork<TerritoryRecord>> = asyncOpFlowOnIO(dispatcher) {
        // A new open record, started today, assigns the territory to the user.
        client.putTerritoryRecord(
            TerritoryRecord(0, territory.id, userId, LocalDate.now().toString())
        ).also { cacheRepo.clearTerritories() }
    }

    /**
     * Both tag lists come from one fetch of all tags, split by category. There is no ignoreCache
     * here, so once tags are cached, these calls use that list.
     */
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
        // Blank text, such as "  ", is sent as null instead of whitespace.
        client.searchTerritoryAddresses(searchText.ifBlank { null }, tagIdToInclude, dncOnly)
    }

    override fun getMyTerritories(ignoreCache: Boolean): Flow<AsyncWork<List<TerritoryUser>>> = asyncOpFlowOnIO(dispatcher) {
        cacheRepo.myTerritories?.takeIf { !ignoreCache }
            ?: client.getMyTerritories().also { cacheRepo.updateMyTerritories(it) }
    }

    override fun getMyRequests(ignoreCache: Boolean): Flow<AsyncWork<List<TerritoryRequest>>> = asyncOpFlowOnIO(dispatcher) {
        cacheRepo.myTerritoryRequests?.takeIf { !ignoreCache }
            ?: client.getMyTerritoryRequests().also { cacheRepo.updateMyTerritoryRequests(it) }
    }

    /**
     * Single territories and their addresses are cached per territory id, so ignoreCache for one
     * id refreshes only that id.
     */
    override fun getTerritory(territoryId: Int, ignoreCache: Boolean): Flow<AsyncWork<Territory>> = asyncOpFlowOnIO(dispatcher) {
        cacheRepo.getTerritory(territoryId)?.takeIf { !ignoreCache }
            ?: client.getTerritory(territoryId).also { cacheRepo.updateTerritory(it) }
    }

    override fun getAddresses(territoryId: Int, ignoreCache: Boolean): Flow<AsyncWork<List<TerritoryAddress>>> = asyncOpFlowOnIO(dispatcher) {
        cacheRepo.getTerritoryAddresses(territoryId)?.takeIf { !ignoreCache }
            ?: client.getTerritoryAddresses(territoryId).also { cacheRepo.updateTerritoryAddresses(territoryId, it) }
    }

    // Each change below drops the cached territories, records and addresses, so screens that
    // come back read them anew.

    override fun checkOutMine(territoryId: Int): Flow<AsyncWork<TerritoryRecord>> = asyncOpFlowOnIO(dispatcher) {
        // also runs after the API call returns, so a failed check-out leaves the cache as it was;
        // the same holds for each clear below.
        client.territoryCheckOut(territoryId).also { cacheRepo.clearTerritories() }
    }

    override fun returnMine(territoryId: Int): Flow<AsyncWork<Unit>> = asyncOpFlowOnIO(dispatcher) {
        client.returnTerritory(territoryId)
        cacheRepo.clearTerritories()
    }

    /**
     * Uses the same put call as checkOut, but with the caller's record.
     */
    override fun saveRecord(record: TerritoryRecord): Flow<AsyncWork<TerritoryRecord>> = asyncOpFlowOnIO(dispatcher) {
        client.putTerritoryRecord(record).also { cacheRepo.clearTerritories() }
    }

    override fun getShareUsers(): Flow<AsyncWork<List<DelegateUser>>> = asyncOpFlowOnIO(dispatcher) {
        // Share users have no ignoreCache switch; the users list of the response is what is cached
        // and returned.
        cacheRepo.territoryUsers
            ?: client.getTerritoryUsers().users.also { cacheRepo.updateTerritoryUsers(it) }
    }

    /**
     * Share changes go only to the API and leave every cache as it was.
     */
    override fun addShare(share: TerritoryShare): Flow<AsyncWork<TerritoryShare>> = asyncOpFlowOnIO(dispatcher) {
        client.addTerritoryShare(share)
    }

    override fun deleteShare(share: TerritoryShare): Flow<AsyncWork<Unit>> = asyncOpFlowOnIO(dispatcher) {
        client.deleteTerritoryShare(share.id)
    }

    override fun returnShare(status: TerritoryShareStatus): Flow<AsyncWork<TerritoryShareStatus>> = asyncOpFlowOnIO(dispatcher) {
        client.postTerritoryShareReturn(status)
    }

    override fun saveAddress(address: TerritoryAddress): Flow<AsyncWork<TerritoryAddress>> = asyncOpFlowOnIO(dispatcher) {
        client.setTerritoryAddress(address).also { cacheRepo.clearTerritories() }
    }

    override fun deleteAddress(address: TerritoryAddress): Flow<AsyncWork<Unit>> = asyncOpFlowOnIO(dispatcher) {
        client.deleteTerritoryAddress(address.id)
        cacheRepo.clearTerritories()
    }

    /**
     * A visit with id 0 is posted as new and any other id is put as an update; either way, the
     * server's answer is returned.
     */
    override fun saveVisit(visit: TerritoryAddressVisit): Flow<AsyncWork<TerritoryAddressVisit>> = asyncOpFlowOnIO(dispatcher) {
        (if (visit.id == 0) client.postTerritoryAddressVisit(visit) else client.putTerritoryAddressVisit(visit))
            .also { cacheRepo.clearTerritories() }
    }

    override fun deleteVisit(visit: TerritoryAddressVisit): Flow<AsyncWork<Unit>> = asyncOpFlowOnIO(dispatcher) {
        client.deleteTerritoryAddressVisit(visit.id)
        cacheRepo.clearTerritories()
    }

    /**
     * Linking or unlinking tags clears the territory cache, as the other writes do.
     */
    override fun updateTags(linkUnlink: HGTagLinkUnlink): Flow<AsyncWork<Unit>> = asyncOpFlowOnIO(dispatcher) {
        client.updateTags(linkUnlink)
        cacheRepo.clearTerritories()
    }
}
