/*
 * Serves reports, addresses, invites, users and emergency contacts by pairing the HourglassApi
 * client with CacheRepository, with each call wrapped by asyncOpFlowOnIO into a Flow of AsyncWork
 * on the injected dispatcher. Reads return a cached value unless forced or absent, then fetch from
 * the client and write the result back. Saves and deletes call the client first and then apply the
 * server's result to the cache. If a client call throws, the cache step after it never runs.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.api.HourglassApi
import com.weldato.hourglasstime.models.Address
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.EmergencyContact
import com.weldato.hourglasstime.models.Invite
import com.weldato.hourglasstime.models.InviteType
import com.weldato.hourglasstime.models.Report
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.models.UserSelfUpdate
import com.weldato.hourglasstime.ui.utils.asyncOpFlowOnIO

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent

@Single(binds = [UserRepository::class])
class UserRepositoryImpl : UserRepository {
    /**
     * Resolved lazily through Koin on first use, so the dependencies must be registered before any
     * method runs.
     */
    private val dispatcher: CoroutineDispatcherProvider by KoinJavaComponent.inject(CoroutineDispatcherProvider::class.java)

    internal val client: HourglassApi by KoinJavaComponent.inject(HourglassApi::class.java)
    internal val cacheRepo: CacheRepository by KoinJavaComponent.inject(CacheRepository::class.java)

    override fun getReports(userId: Int, force: Boolean): Flow<AsyncWork<List<Report>>> = asyncOpFlowOnIO(dispatcher) {
        // takeUnless turns the cached list into null when force is true, so a forced call or an
        // empty cache slot goes to the client.
        cacheRepo.getReports(userId)
            .takeUnless { force }
            ?: client.getReports(userId)
                .reports
                .also {
                    // store in cache
                    cacheRepo.updateReports(userId, it)
                }
    }

    override fun saveReport(report: Report): Flow<AsyncWork<Report>> = asyncOpFlowOnIO(dispatcher) {
        val rtn = report.user.id.let { userId ->
            val reportId = report.id
            // An id of 0 marks a new report, which is posted under the owning user's id. Any other
            // id updates that report by its own id.
            if (reportId == 0) {
                client.postReport(userId, report)
            } else {
                client.putReport(reportId, report)
            }
        }
        // The cache gets the server's response, not the argument, so a new report is stored with
        // the id the server returned.
        cacheRepo.updateReport(rtn)
        rtn
    }

    /**
     * A cache hit gives a one-item flow without touching the dispatcher. A miss loads every
     * address and picks the one matching the id.
     */
    override fun getAddress(addressId: Int): Flow<AsyncWork<Address?>> =
        cacheRepo.getAddressById(addressId)
            ?.let {
                flowOf(AsyncWork.Successful(it))
            }
            ?: run {
                getAddresses().map { rsc ->
                    when (rsc) {
                        is AsyncWork.Successful -> {
                            // Gives Successful(null) when the fetched list has no address with
                            // this id.
                            AsyncWork.Successful(rsc.successValue.firstOrNull { it.id == addressId })
                        }
                        is AsyncWork.InProgress -> {
                            // InProgress and Failure carry no list, so they are rebuilt with this
                            // flow's Address? type.
                            AsyncWork.InProgress()
                        }
                        is AsyncWork.Failure -> {
                            AsyncWork.Failure(rsc.throwable)
                        }
                    }
                }
            }

    private fun getAddresses(): Flow<AsyncWork<List<Address>>> = asyncOpFlowOnIO(dispatcher) {
        client.getAddresses().also {
            // store in cache
            cacheRepo.updateAddresses(it)
        }
    }

    override fun getInvite(
        userId: Int,
        inviteType: InviteType?
    ): Flow<AsyncWork<Invite>> = asyncOpFlowOnIO(dispatcher) {
        client.getInvite(userId, HourglassApi.InviteRequest(inviteType))
	}

    override fun saveUserDetails(user: User): Flow<AsyncWork<User>> = asyncOpFlowOnIO(dispatcher) {
        client
            .putUser(user.id, user)
            .also {
                // store in cache
                cacheRepo.updateUser(it)
            }
	}

	/**
	 * A null users cache or force=true both fall through to the network fetch.
	 */
	override fun getUsers(force: Boolean): Flow<AsyncWork<List<User>>> = asyncOpFlowOnIO(dispatcher) {
        cacheRepo
            .users
            ?.takeIf { !force }
            ?: client
                .getUsers()
	            .users
                .also { 
                    // store in cache
                    cacheRepo.updateUsers(it)
                }
	}

    /**
     * Checks the cached user unless forced, then the current whoami user, then the client. The
     * whoami step ignores force, so with force=true and whoami.user.id == userId the whoami user
     * is returned and no network call is made.
     */
    override fun getUser(userId: Int, force: Boolean): Flow<AsyncWork<User>> = asyncOpFlowOnIO(dispatcher) {
        cacheRepo.getUserById(userId)
            .takeIf { !force }
            ?: cacheRepo.whoami
                ?.user
                ?.takeIf { it.id == userId }
            ?: client
                .getUser(userId)
                .also {
                    // store in cache
                    cacheRepo.updateUser(it)
                }
    }

    override fun saveEmergencyContact(
        userId: Int,
        emergencyContact: EmergencyContact
    ): Flow<AsyncWork<EmergencyContact>> = asyncOpFlowOnIO(dispatcher) {
        client.run {
            // Any id above 0 is updated with PUT. An id of 0 or below creates a new contact with
            // POST under userId.
            emergencyContact.id
                .takeIf { it > 0 }
                ?.let {
                    putEmergencyContact(it, emergencyContact)
                }
                ?: postEmergencyContact(userId, emergencyContact)
        }.also {
            cacheRepo.updateEmergencyContact(userId, it)
        }
    }

    override fun deleteEmergencyContact(
        userId: Int,
        emergencyContact: EmergencyContact
    ): Flow<AsyncWork<Unit>> = asyncOpFlowOnIO(dispatcher) {
        // The server delete runs first. The cache entry is removed only if that call returns
        // without throwing.
        client.deleteEmergencyContact(userId, emergencyContact.id)
        cacheRepo.removeEmergencyContact(userId, emergencyContact)
    }

    override fun saveUserAddress(userId: Int, address: Address): Flow<AsyncWork<Address>> = asyncOpFlowOnIO(dispatcher) {
        client
            .run {
                // Only an id of exactly 0 is posted. Every other id, even a negative one, goes to
                // putAddress.
                address.id.takeIf { it == 0 }
                    ?.let { postAddress(userId, address) }
                    ?: putAddress(address.id, address)
            }
            .also {
                // store in cache
                cacheRepo.updateAddress(it)
            }
    }

    override fun saveSelfUserChanges(userSelfUpdate: UserSelfUpdate): Flow<AsyncWork<Unit>> = asyncOpFlowOnIO(dispatcher) {
        // The cache is not refreshed after this patch, so cached user data may not show these
        // changes until a forced reload.
        client.patchMyContactInfo(userSelfUpdate)
    }
}
