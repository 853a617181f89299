package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.ui.utils.parseLocalDate
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TerritoryRequest(
    val id: Int = 0, // Optional; defaults to 0 when omitted
    val userId: Int,
    @SerialName("requested")
    val requestedString: String? = null,
    val notes: String
): Comparable<TerritoryRequest> {
    val requested: LocalDate?
            by lazy {
                this.requestedString?.let {
                        parseLocalDate(
                            this.requestedString,
                            DateTimeFormatter.ISO_DATE
                        )
                    }
            }

    override fun compareTo(other: TerritoryRequest): Int {
        return compareValues(requested, other.requested)
    }
}
