/*
 * Report holds one user's monthly figures and moves between JSON, through kotlinx serialization
 * with lower-case or snake-case field names, and Android Parcels. Derived values are lazy and
 * marked Transient, so they are computed on first read and not serialized. writeToParcel and
 * CREATOR must agree on field order and on the 0/1 presence flag written before each nullable Int
 * or pioneer value. Two invoke factories build empty reports with every figure null.
 */
package com.weldato.hourglasstime.models

import android.os.Parcel
import android.os.Parcelable
import com.weldato.hourglasstime.ui.utils.toUtcTimeZone
import java.time.LocalDate
import java.time.YearMonth
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class Report(
    val id: Int = 0,
    val year: Int,
    val month: Int,
    val placements: Int?,
    val minutes: Int?,
    @SerialName("videoshowings") val videoShowings: Int?,
    @SerialName("returnvisits") val returnVisits: Int?,
    val studies: Int?,
    @SerialName("credithours") val creditHours: Int?,
    val remarks: String?,
    @Serializable(with = PioneerSerializer::class)
    val pioneer: Pioneer?,
    @SerialName("reported_at") val reportedAt: String?,
    @SerialName("submitted_month") val submittedYearMonth: String?,
    @SerialName("reported_by") val reportedBy: Int?,
    val user: UserId
): Parcelable {
    @Transient val reportedAtUtc by lazy { reportedAt?.toUtcTimeZone() }
    /**
     * Parses an ISO year-month string such as "YYYY-MM" with YearMonth.parse and keeps its month
     * number; a null string or a parse failure both give -1.
     */
    @Transient val submittedMonth: Int by lazy {
        try {
            submittedYearMonth?.let { YearMonth.parse(it).monthValue } ?: -1
        } catch (_: Throwable) { -1 }
    }
    /**
     * Values from 1 to 59 are returned unchanged, and other values are integer-divided by 60. For
     * example, 45 stays 45, 150 becomes 2 and 0 stays 0.
     */
    @Transient val hours by lazy { if (minutes != null && minutes !in 1..59) minutes.div(60) else minutes }
    /**
     * True exactly when hours returns raw minutes rather than a converted count.
     */
    @Transient val isReportInMinutes by lazy { minutes in 1..59 }
    /**
     * False when the submitted month is missing or unparsable, since both map to -1.
     */
    @Transient val isSubmitted by lazy { submittedMonth > 0 }
    @Transient val yearMonth by lazy { YearMonth.of(year, month) }
    /**
     * True only when today's date is in the report's year and month and the day of the month is
     * below 30.
     */
    @Transient val isCurrentMonthYear by lazy {
        val date = LocalDate.now()
        date.year == year && date.monthValue == month && date.dayOfMonth < 30
    }
    /**
     * A report with a positive id is never late. Otherwise it is late once the current month is
     * past the month after the report's month, so a report for month 3 becomes late from month 5.
     */
    @Transient val isLate by lazy {
        if (this.id > 0) {
            false
        } else {
            val nextMonth = yearMonth.plusMonths(1)
            YearMonth.now() > nextMonth
        }
    }
    /**
     * True whenever any pioneer value is set, whatever its kind.
     */
    @Transient val showHours by lazy { this.pioneer != null }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes each nullable Int as a 0 flag, or as a 1 flag followed by the value, and writes
     * pioneer by its enum name. createFromParcel reads in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(year)
        dest.writeInt(month)
        if (placements == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(placements)
        }
        if (minutes == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(minutes)
        }
        if (videoShowings == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(videoShowings)
        }
        if (returnVisits == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(returnVisits)
        }
        if (studies == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(studies)
        }
        if (creditHours == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(creditHours)
        }
        dest.writeString(remarks)
        if (pioneer == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeString(pioneer.name)
        }
        dest.writeString(reportedAt)
        dest.writeString(submittedYearMonth)
        if (reportedBy == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(reportedBy)
        }
        user.writeToParcel(dest, flags)
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<Report> = object : Parcelable.Creator<Report> {
            // Reads fields in the order writeToParcel wrote them. Pioneer is restored through
            // valueOf on its stored name, and user is read last by UserId's own creator.
            override fun createFromParcel(parcel: Parcel): Report {
                return Report(
                    id = parcel.readInt(),
                    year = parcel.readInt(),
                    month = parcel.readInt(),
                    placements = if (parcel.readInt() == 0) null else parcel.readInt(),
                    minutes = if (parcel.readInt() == 0) null else parcel.readInt(),
                    videoShowings = if (parcel.readInt() == 0) null else parcel.readInt(),
                    returnVisits = if (parcel.readInt() == 0) null else parcel.readInt(),
                    studies = if (parcel.readInt() == 0) null else parcel.readInt(),
                    creditHours = if (parcel.readInt() == 0) null else parcel.readInt(),
                    remarks = parcel.readString(),
                    pioneer = if (parcel.readInt() == 0) null else Pioneer.valueOf(parcel.readString()!!),
                    reportedAt = parcel.readString(),
                    submittedYearMonth = parcel.readString(),
                    reportedBy = if (parcel.readInt() != 0) parcel.readInt() else null,
                    user = UserId.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<Report?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Builds an unsaved report with id 0 and all figures, remarks and timestamps null, so
         * isSubmitted is false and isLate depends only on the current date.
         */
        operator fun invoke(
            user: UserId,
            month: Int,
            year: Int
        ) = Report(
            user = user,
            month = month,
            year = year,
            pioneer = null,
            placements = null,
            videoShowings = null,
            returnVisits = null,
            studies = null,
            creditHours = null,
            minutes = null,
            remarks = null,
            reportedAt = null,
            submittedYearMonth = null,
            reportedBy = null
        )

        /**
         * Builds the report with this id for the given month, with no user and no figures; READY
         * leaves it unsubmitted.
         */
        operator fun invoke(
            id: Int,
            year: Int,
            month: ReportMonth,
            status: ReportStatus
        ) = Report(UserId(0), month.value, year).copy(
            id = id,
            submittedYearMonth = when (status) {
                // The when is an expression over ReportStatus, so each new status needs its own
                // branch here.
                ReportStatus.READY -> null
            }
        )
    }
}
