/*
 * Declares the user-data operations as a contract; every method returns a Flow of AsyncWork
 * wrapping its result, so callers collect the flow rather than receive a value directly. getUser,
 * getReports and getUsers take a force flag that defaults to false.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.Address
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.EmergencyContact
import com.weldato.hourglasstime.models.Invite
import com.weldato.hourglasstime.models.InviteType
import com.weldato.hourglasstime.models.Report
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.models.UserSelfUpdate
import kotlinx.coroutines.flow.Flow

interface UserRepository {
    fun getUser(
        userId: Int,
        force: Boolean = false
    ): Flow<AsyncWork<User>>

    fun saveUserDetails(
        user: User
    ): Flow<AsyncWork<User>>

    fun saveEmergencyContact(
        userId: Int,
        emergencyContact: EmergencyContact
    ): Flow<AsyncWork<EmergencyContact>>

    /**
     * The wrapped result is Unit, so the deleted contact is not handed back, unlike
     * saveEmergencyContact.
     */
    fun deleteEmergencyContact(
        userId: Int,
        emergencyContact: EmergencyContact
    ): Flow<AsyncWork<Unit>>

    fun saveUserAddress(
        userId: Int,
        address: Address
    ): Flow<AsyncWork<Address>>

    fun getReports(
        userId: Int,
        force: Boolean = false
    ): Flow<AsyncWork<List<Report>>>

    fun saveReport(
        report: Report
    ): Flow<AsyncWork<Report>>

    /**
     * Unlike the other reads, the wrapped result is nullable, so a success can carry no Address.
     */
    fun getAddress(
        addressId: Int
    ): Flow<AsyncWork<Address?>>

    /**
     * inviteType is nullable, so callers may pass null here.
     */
    fun getInvite(
        userId: Int,
        inviteType: InviteType?
    ): Flow<AsyncWork<Invite>>

    fun getUsers(
        force: Boolean = false
    ): Flow<AsyncWork<List<User>>>

    fun saveSelfUserChanges(
        userSelfUpdate: UserSelfUpdate
    ): Flow<AsyncWork<Unit>>
}
