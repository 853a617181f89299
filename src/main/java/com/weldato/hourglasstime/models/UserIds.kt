/*
 * Wraps a list of integer user ids for serialization and Parcel transfer. The list is flattened
 * into the parcel as a count followed by each id in order.
 */
package com.weldato.hourglasstime.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class UserIds(val ids: List<Int>): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The size goes first so that createFromParcel knows how many ints to read, and reads must
        // mirror this order. For example, [7, 9] is written as 2, 7, 9.
        dest.writeInt(ids.size)
        for (number in ids) {
            dest.writeInt(number)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<UserIds> {
            override fun createFromParcel(parcel: Parcel): UserIds {
                val numIds = parcel.readInt()
                // An empty list is written as a lone 0, so the loop is skipped and an empty list
                // is returned.
                val listOfIds = ArrayList<Int>(numIds)

                for (i in 0 until numIds) {
                    listOfIds.add(parcel.readInt())
                }

                return UserIds(listOfIds)
            }

            override fun newArray(size: Int): Array<UserIds?> {
                return arrayOfNulls(size)
            }
        }
    }
}
