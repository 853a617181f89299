/*
 * Lists the possible territory share statuses, with Unknown supplied to the serializer as its
 * fallback.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

@Serializable(with = TerritoryShareStatusTypeSerializer::class)
enum class TerritoryShareStatusType {
    Worked,
    NotWorked,
    Unknown,
}
