package com.weldato.hourglasstime

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.weldato.hourglasstime.models.Invite
import com.weldato.hourglasstime.models.User

/**
 * Hands an invite link to another app: the SMS app for the user's cell phone, the mail app for the
 * user's email, or the system share sheet. The context may be the application context, so every
 * activity is started in a new task. Having no app to handle the intent is ignored.
 */
object SendInvite {
    fun sendSMS(context: Context, user: User, invite: Invite) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${user.cellPhone ?: ""}"))
            .putExtra("sms_body", invite.url)
        start(context, intent)
    }

    fun sendEmail(context: Context, user: User, invite: Invite) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${user.email ?: ""}"))
            .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.popup_invite_title))
            .putExtra(Intent.EXTRA_TEXT, invite.url)
        start(context, intent)
    }

    fun sendOther(context: Context, user: User, invite: Invite) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.popup_invite_title))
            .putExtra(Intent.EXTRA_TEXT, invite.url)
        start(context, Intent.createChooser(intent, user.displayName))
    }

    private fun start(context: Context, intent: Intent) {
        kotlin.runCatching { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }
}
