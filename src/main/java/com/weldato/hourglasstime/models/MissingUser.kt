/*
 * Holds a user and their month strings, and parses those strings lazily into YearMonth values.
 */
package com.weldato.hourglasstime.models

import android.os.Parcelable
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class MissingUser(
    val user: UserId,
    val months: List<String>
) : Parcelable
{
    // Not written to the parcel. It is parsed on first access, so a string that is not in yyyy-MM
    // form throws at that point.
    @IgnoredOnParcel
    val formattedMonths: List<YearMonth> by lazy { months.map { YearMonth.parse(it, monthDateTimeFormat) } }
    
    
    companion object {
        private val monthDateTimeFormat = DateTimeFormatter.ofPattern("""yyyy-MM""")
    }
}
