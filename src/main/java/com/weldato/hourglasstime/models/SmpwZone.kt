/*
 * Models a serializable zone tree whose sub-zones nest recursively, with a depth-first search for
 * a zone by id.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SmpwZone(
    val id: Long,
    @SerialName("root_id") val rootId: Long?,
    @SerialName("parent_id") val parentId: Long?,
    val name: String,

    val timezone: Timezone?,
    val country: Country?,

    @SerialName("sub_zones") val subZones: List<SmpwZone> = emptyList(),
    val notes: String?
) {
    /**
     * Searches this zone, then each sub-zone's subtree in list order, so duplicate ids resolve to
     * the first one found; returns null when nothing matches.
     */
    fun getZone(id: Long): SmpwZone? {
        if(this.id == id) return this
        subZones.forEach { zone ->
            zone.getZone(id)?.let {
                return it
            }
        }
        return null
    }
}
