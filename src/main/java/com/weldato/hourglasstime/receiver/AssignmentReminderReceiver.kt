/*
 * Turns an alarm broadcast that carries a JSON assignment reminder into a high-priority
 * notification which opens MainActivity when tapped. The reminder is decoded leniently from the
 * "assignment_reminder" extra, and its notification type is mapped to a string resource for the
 * message text. The notification goes on "assignment_reminder_channel" under the reminder's own
 * notificationId, so separate reminders show as separate notifications. Nothing is posted unless
 * the context, the built notification and the decoded reminder all exist and notification
 * permission is not denied.
 */
package com.weldato.hourglasstime.receiver

import android.Manifest
import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.weldato.hourglasstime.MainActivity
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.AssignmentReminder
import com.weldato.hourglasstime.ui.utils.jsonSerializerLenient

class AssignmentReminderReceiver : BroadcastReceiver() {

    private var notificationManager: NotificationManagerCompat? = null

    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context?, intent: Intent?) {
        // Any Throwable thrown while decoding leaves reminder null, which later skips posting
        // instead of crashing the receiver.
        val reminder: AssignmentReminder? =
            try {
                jsonSerializerLenient.decodeFromString<AssignmentReminder>(
                    intent?.getStringExtra("assignment_reminder") ?: ""
                )
            } catch (e: Throwable) {
                null
            }

        val pendingIntent = Intent(context, MainActivity::class.java).let { notificationIntent ->
            notificationIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Request code 0 with FLAG_UPDATE_CURRENT makes every reminder share one
            // PendingIntent, and SINGLE_TOP reuses a MainActivity already at the top of the stack.
            PendingIntent.getActivity(
                context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        val notification = context?.let {
            // When the reminder or its type is missing, the format argument falls back to an empty
            // string so the message text still builds.
            val reminderString = reminder?.notificationType?.toResource()?.let { context.getString(it) }
            NotificationCompat.Builder(context, "assignment_reminder_channel")
                .setContentTitle(context.getString(R.string.schedules_reminders))
                .setContentText(
                    String.format(
                        context.getString(R.string.schedules_assignment_reminder),
                        reminderString ?: ""
                    )
                )
                .setSmallIcon(R.drawable.ic_hourglass_logo_brown)
                .setColor(context.getColor(R.color.hourglassBrown))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent).build()
        }

        notificationManager = context?.let { NotificationManagerCompat.from(it) }

        if (context != null && notification != null && reminder != null &&
            ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_DENIED) {
            notificationManager?.notify(reminder.notificationId, notification)
        }
    }
}
