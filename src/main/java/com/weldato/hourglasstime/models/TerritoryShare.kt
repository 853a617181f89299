package com.weldato.hourglasstime.models

import java.time.LocalDate
import kotlinx.serialization.Serializable

@Serializable
data class TerritoryShare(
    val id: Int,
    val territoryId: Int,
    val sharedWithUserId: Int,
    val end: String,
    val notes: String? = null
) {
    val endDate: LocalDate by lazy {
        LocalDate.parse(end)
    }

}
