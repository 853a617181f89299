/*
 * Serializable group model holding overseer and assistant ids, notes, an optional name, the
 * resolved overseer and assistant users, and the member list.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FSGroupWithMembers(
    val id: Int,
    @SerialName("overseer_id")
    val overseerId: Int,
    @SerialName("assistant_id")
    val assistantId: Int?,
    val notes: String?,
    val name: String?,
    val overseer: DelegateUser?,
    val assistant: DelegateUser?,
    val members: List<DelegateUser>,
) {
    /**
     * Uses the name unless null or blank, then the overseer's displayName, then "?"; e.g. name "
     * " with a null overseer gives "?".
     */
    val displayName: String
        get() = name?.takeIf { it.isNotBlank() } ?: overseer?.displayName ?: "?"
}
