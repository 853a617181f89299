/*
 * Holds one user's status record for a territory on a given day, as decoded JSON. The date arrives
 * as text under the key "date" and becomes a LocalDate only when first read.
 */
package com.weldato.hourglasstime.models

import java.time.LocalDate
import kotlin.uuid.Uuid
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TerritoryShareStatus(
    val id: Int,
    val userUuid: Uuid,
    val territoryId: Int,
    @SerialName(value = "date")
    val dateStr: String,
    @Serializable(with = TerritoryShareStatusTypeSerializer::class)
    val status: TerritoryShareStatusType,

    val notes: String?,
) {
    /**
     * LocalDate.parse expects ISO form such as 2024-03-15. A malformed string therefore throws on
     * first access, not during decoding.
     */
    val date: LocalDate by lazy {
        LocalDate.parse(dateStr)
    }
}
