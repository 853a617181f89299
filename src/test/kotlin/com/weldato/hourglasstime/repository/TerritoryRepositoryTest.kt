/*
 * Checks that TerritoryRepository updates its cached territories, requests and tags from its own
 * writes, with the request log proving lists are fetched once.
 */
package com.weldato.hourglasstime.repository

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.weldato.hourglasstime.models.TerritoryRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TerritoryRepositoryTest : StandInTest() {
    private val repo: TerritoryRepository get() = koin()

    @Test
    fun checkOutAndReturnRefreshTheCachedTerritories() {
        signIn()
        // Signed-in user 1 starts with no territory checked out.
        assertEquals(emptyList<Int>(), repo.getMyTerritories().await().map { it.territoryId })

        repo.checkOutMine(2).await()
        // Checking out territory 2 makes it the only one in the cached list.
        assertEquals(listOf(2), repo.getMyTerritories().await().map { it.territoryId })

        repo.returnMine(2).await()
        assertEquals(emptyList<Int>(), repo.getMyTerritories().await().map { it.territoryId })
    }

    @Test
    fun savedAndDeletedRequestsChangeTheCachedList() {
        signIn()
        val before = repo.getRequests().await()
        val saved = repo.saveRequest(TerritoryRequest(userId = 1, notes = "Something rural")).await()
        // The saved request, as the server returned it, is added at the end of the cached list.
        assertEquals(before + saved, repo.getRequests().await())

        repo.deleteRequest(saved).await()
        assertEquals(before, repo.getRequests().await())
        assertEquals(1, served("GET scheduling/territory/requests"))
    }

    @Test
    fun tagsAreSplitByCategoryFromOneLoad() {
        signIn()
        assertEquals(listOf("business", "Rural"), repo.getTerritoryTags().await().map { it.name })
        assertEquals(listOf("dnc", "Spanish"), repo.getAddressTags().await().map { it.name })
        // Both getters are answered from a single tags load, split by category.
        assertEquals(1, served("GET scheduling/tags"))
    }
}
