/*
 * Serializable record of one tag link, mapping snake_case JSON keys such as tag_id and terr_id
 * onto nullable ids.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every id may be null, so a link can carry any subset.
 */
@Serializable
data class HGTagLink(
    @SerialName("tag_id") val tagId: Int?,
    @SerialName("global_tag_id") val globalTagId: Int?,
    @SerialName("terr_id") val territoryId: Int?,
    @SerialName("user_id") val userId: Int?,
    @SerialName("addr_id") val addressId: Int?,
    @SerialName("trec_id") val territoryRecordId: Int?
)
