/*
 * Wraps an integer user id so it can be serialized and also passed through an Android Parcel. The
 * single int is written and read back in the same order.
 */
package com.weldato.hourglasstime.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class UserId(val id: Int): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<UserId> {
            // Reads back the one int that writeToParcel wrote.
            override fun createFromParcel(parcel: Parcel): UserId {
                return UserId(parcel.readInt())
            }

            override fun newArray(size: Int): Array<UserId?> {
                return arrayOfNulls(size)
            }
        }
    }
}
