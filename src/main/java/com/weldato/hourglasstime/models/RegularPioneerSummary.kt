/*
 * Holds one user's pioneer totals and passes them between Android components as a Parcel; the
 * class is also marked for kotlinx serialization. writeToParcel writes the fields in declaration
 * order, and the nested Creator reads them back in exactly that order, so adding, removing or
 * reordering a field means changing both together.
 */
package com.weldato.hourglasstime.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class RegularPioneerSummary(
    val userId: Int,
    val months: Int,
    val hours: Int,
    val fshours: Int,
    val credithours: Int,
    val quota: Int,
    val yearquota: Int,
    val piostart: String?,
    val hourstoquota: Int
): Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(userId)
        dest.writeInt(months)
        dest.writeInt(hours)
        dest.writeInt(fshours)
        dest.writeInt(credithours)
        dest.writeInt(quota)
        dest.writeInt(yearquota)
        dest.writeString(piostart)
        dest.writeInt(hourstoquota)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Computed on first access and then cached; for example, hours 50 and quota 60 give -10.
     */
    val difference: Int by lazy { hours - quota }

    class Creator : Parcelable.Creator<RegularPioneerSummary> {
        override fun createFromParcel(parcel: Parcel): RegularPioneerSummary {
            return RegularPioneerSummary(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt()
            )
        }
        override fun newArray(size: Int): Array<RegularPioneerSummary?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks up a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<RegularPioneerSummary> = Creator()
    }
}
