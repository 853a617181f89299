package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FSGroup (
    val id: Int,
    @SerialName("overseer_id")
    val overseerId: Int,
    @SerialName("assistant_id")
    val assistantId: Int?,
    val notes: String?,
    val name: String?,
    val overseer: DelegateUser?,
    val assistant: DelegateUser?,
) {
    fun displayName(currentSessionData: SessionData) : String {
        // Blank names count as missing, so lookup falls through to notes or overseer.
        name?.let { if (it.isNotBlank())  return it }

        // fallback to notes, if enabled
        if (currentSessionData.whoami.settings.groupsByLabel) {
            notes?.let { if (it.isNotBlank()) return it }
        }

        // try looking up the overseer's display name in the congregation, then on the group itself
        val userInCongregation = currentSessionData.congregationUsers.firstOrNull {
            it.id == overseerId
        }
        // Congregation record wins over the embedded overseer; neither name is checked for
        // blankness.
        userInCongregation?.displayName?.let { return it }
        overseer?.displayName?.let { return it }
        // Only when no overseer name is found.
        return "?"
    }
}
