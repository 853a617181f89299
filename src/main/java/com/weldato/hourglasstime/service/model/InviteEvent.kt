/*
 * Models an invite delivery as one of two closed cases: sent to a phone number or to a user.
 */
package com.weldato.hourglasstime.service.model

import com.weldato.hourglasstime.models.Invite
import com.weldato.hourglasstime.models.User

sealed class InviteEvent {

    data class SMS(val number: String, val inviteResponse: Invite) : InviteEvent()
    data class Email(val user: User, val inviteResponse: Invite) : InviteEvent()
}
