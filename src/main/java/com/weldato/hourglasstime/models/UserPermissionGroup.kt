/*
 * Links a user to a group by id. It is serialized with snake_case keys for the two foreign ids,
 * and it is Parcelable so it can be passed between Android components. writeToParcel writes the
 * three ints in field order, and Creator.createFromParcel reads them back in that same order.
 */
package com.weldato.hourglasstime.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserPermissionGroup(
    val id: Int,
    @SerialName("user_id") val userId: Int,
    @SerialName("group_id") val groupId: Int,
):
    Parcelable
{
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserPermissionGroup> = Creator()
    }

    class Creator : Parcelable.Creator<UserPermissionGroup> {

        override fun createFromParcel(parcel: Parcel): UserPermissionGroup
        {
            // Reads must follow the write order of id, userId, groupId, because a Parcel holds
            // bare ints; swapping two reads would silently mix up the ids.
            return UserPermissionGroup(
                id = parcel.readInt(),
                userId = parcel.readInt(),
                groupId = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<UserPermissionGroup?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int
    {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int)
    {
        dest.writeInt(id)
        dest.writeInt(userId)
        dest.writeInt(groupId)
    }
}
