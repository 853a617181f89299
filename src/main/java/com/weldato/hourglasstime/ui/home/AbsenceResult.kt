/*
 * Bundles an absence with a deleted flag into a Parcel. The absence's fields are written first and
 * the flag follows as an int, so createFromParcel must read them back in that same order.
 */
package com.weldato.hourglasstime.ui.home

import android.os.Parcel
import android.os.Parcelable
import com.weldato.hourglasstime.models.Absence

data class AbsenceResult(val absence: Absence, val deleted: Boolean) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        absence.writeToParcel(dest, flags)
        dest.writeInt(if (deleted) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<AbsenceResult> {
        override fun createFromParcel(parcel: Parcel): AbsenceResult {
            val absence = Absence.CREATOR.createFromParcel(parcel)
            val deleted = parcel.readInt()
            // Any non-zero int reads back as deleted, and zero reads back as not deleted.
            return AbsenceResult(absence, deleted != 0)
        }

        override fun newArray(size: Int): Array<AbsenceResult?> = arrayOfNulls(size)
    }
}
