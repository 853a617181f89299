/*
 * Holds a delegate user's name parts and identifiers, and is serialized through the secure
 * serializer, with e2eIv required by Secure. Formats a display name from the name parts, and
 * orders users by converting each to User.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.models.secure.Secure
import com.weldato.hourglasstime.repository.HGGlobals
import com.weldato.hourglasstime.ui.utils.toUser
import com.weldato.hourglasstime.ui.utils.userDisplayName
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.serialization.Serializable

@OptIn(ExperimentalUuidApi::class)
@Serializable(with = DelegateUserSerializer::class)
data class DelegateUser(
    val id: Int,
    val uuid: Uuid? = Uuid.NIL,
    val congregationId: Int? = null,
    val firstName: String?,
    val lastName: String?,
    val middleName: String?,
    val suffix: String?,
    val descriptor: String?,
    override val e2eIv: String? = null
) : Secure, Comparable<DelegateUser> {
    /**
     * Computed on first access with whatever HGGlobals.displayNameFormat is at that moment; later
     * changes to the format do not affect an instance that has already computed it.
     */
    val displayName by lazy {
        HGGlobals.displayNameFormat.userDisplayName(
            firstName,
            middleName,
            lastName,
            suffix,
            descriptor
        )
    }

    /**
     * Compares the two users as `User`s.
     */
    override fun compareTo(other: DelegateUser) =
        this.toUser().compareTo(other.toUser())

}
