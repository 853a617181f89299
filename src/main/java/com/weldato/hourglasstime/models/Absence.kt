package com.weldato.hourglasstime.models

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalDate
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A user's absence from start to end, both ISO dates ("yyyy-MM-dd"). A new absence is edited with
 * blank dates; startDate and endDate read a blank date as today.
 */
@Serializable
data class Absence(
    val id: Int,
    @SerialName("user_id") val userId: Int,
    val start: String,
    val end: String,
    val note: String?,
    @SerialName("pw_only") val pwOnly: Boolean,
) : Parcelable, Comparable<Absence> {
    val startDate: LocalDate by lazy { if (start.isBlank()) LocalDate.now() else LocalDate.parse(start) }
    val endDate: LocalDate by lazy { if (end.isBlank()) LocalDate.now() else LocalDate.parse(end) }

    // Ordered by start date, then by end date.
    override fun compareTo(other: Absence): Int =
        compareValuesBy(this, other, { it.startDate }, { it.endDate })

    override fun describeContents(): Int = 0

    /**
     * Field order must match createFromParcel; pwOnly goes as an int, 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(userId)
        dest.writeString(start)
        dest.writeString(end)
        dest.writeString(note)
        dest.writeInt(if (pwOnly) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Absence> {
            override fun createFromParcel(parcel: Parcel): Absence {
                return Absence(
                    id = parcel.readInt(),
                    userId = parcel.readInt(),
                    start = parcel.readString()!!,
                    end = parcel.readString()!!,
                    note = parcel.readString(),
                    pwOnly = parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<Absence?> = arrayOfNulls(size)
        }
    }
}
