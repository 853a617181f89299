/*
 * Keeps Android alarms for assignment reminders in step with the user's assignments. At
 * construction it subscribes to settings-change events, and on a full change or a change of
 * reminder hours it switches to the latest assignments flow. For each non-null list it cancels
 * alarms whose reminders disappeared, schedules all current ones, and saves them as JSON strings
 * in settings. That saved set is the only record of what was scheduled, so clearReminders and the
 * next sync decode it to rebuild matching PendingIntents by notification id.
 */
package com.weldato.hourglasstime.repository

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.models.Assignment
import com.weldato.hourglasstime.models.AssignmentReminder
import com.weldato.hourglasstime.models.Congregation
import com.weldato.hourglasstime.models.NotificationStatus
import com.weldato.hourglasstime.receiver.AssignmentReminderReceiver
import com.weldato.hourglasstime.ui.utils.jsonSerializerLenient

import java.time.LocalDate

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest

import kotlin.time.Clock
import kotlin.time.toJavaInstant

import org.koin.core.annotation.InjectedParam
import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent

import timber.log.Timber

/**
 * Repository takes control of [AlarmManager] reminders for assignments.
 *
 * Once started, repository will listen to assignment updates, and cancel/add alarms as needed.
 *
 * @param injectedScope scope to collect updates in; an IO scope is used when none is given
 */
@Single(binds = [AlarmManagerRepository::class])
class AlarmManagerRepositoryImpl(
    @InjectedParam injectedScope: CoroutineScope? = null,
) : AlarmManagerRepository {
    private val dispatcher: CoroutineDispatcherProvider by KoinJavaComponent.inject(CoroutineDispatcherProvider::class.java)
    /**
     * The collection started in init lives in this scope, so it runs until the scope is cancelled.
     */
    private val scope = injectedScope ?: CoroutineScope(dispatcher.io())
    private val context: Context by KoinJavaComponent.inject(Context::class.java)
    private val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val cacheRepo: CacheRepository by KoinJavaComponent.inject(CacheRepository::class.java)
    private val globalSettingsRepo: GlobalSettingsRepository by KoinJavaComponent.inject(GlobalSettingsRepository::class.java)

    /**
     * transformLatest restarts collection of the assignments flow on every matching settings event
     * and drops the previous one. Later assignment emissions then also trigger a sync with the
     * hours then in effect. No sync happens before the first matching settings event.
     */
    init {
        globalSettingsRepo.plainPreferencesChangedAsFlow
            .filter { it == GlobalSettingsKey.ALL || it == GlobalSettingsKey.ASSIGNMENTS_REMINDERS_HOURS }
            .transformLatest { emitAll(cacheRepo.whoamiAssignmentsAsFlow) }
            .filterNotNull()
            .onEach { assignments -> syncLocalReminders(assignments, globalSettingsRepo.myCong) }
            .launchIn(scope)
    }

    /** Sync the stored assignment reminders with the given assignments.
     * Reminders no longer present are cancelled, current ones are scheduled and saved. */
    private fun syncLocalReminders(
        assignments: List<Assignment>,
        cong: Congregation,
    ) {
        Timber.d("syncLocalReminders")
        // A one-time assignment dated today is kept; add skips reminders already in the past.
        val currentDate = LocalDate.now()

        /* Only assignments with a completed notification that are recurring or still upcoming */
        val assignmentsWithNotifications = assignments
            .filter { it.notification.status == NotificationStatus.Complete }
            .filter { it.isRecurring || !it.assignmentDate.isBefore(currentDate) }

        // Set difference relies on AssignmentReminder equality. A reminder whose date or type
        // changed counts as a removed old value plus a new one.
        val newSet =
            assignmentsWithNotifications.map {
                AssignmentReminder(
                    it.reminderId,
                    it.date,
                    it.notification.type,
                    it.publicTalkAssignment,
                    it.otherSchedule,
                    it.publicWitnessing,
                    it.maintenanceAssignment,
                )
            }.toSet()

        // Reminders scheduled by the previous sync, read back from the JSON strings saved at the
        // end of this method.
        val previousSet = globalSettingsRepo.assignmentReminders
            .map { jsonSerializerLenient.decodeFromString<AssignmentReminder>(it) }
            .toSet()
        // Example: previous {A, B} and new {B, C} cancels A and then adds B and C. Re-adding B
        // replaces its alarm because the PendingIntent has the same request code.
        val toRemove = previousSet.subtract(newSet)
        cancel(toRemove)
        add(newSet, cong)
        // Save the new set of reminders to preferences
        globalSettingsRepo.assignmentReminders = newSet.map { jsonSerializerLenient.encodeToString(it) }.toSet()
    }

    /**
     * This method rebuilds an intent that matches the one built in add: same receiver component
     * and the notificationId as request code. PendingIntent matching ignores extras, so the JSON
     * payload is not needed here. FLAG_NO_CREATE returns null when no such PendingIntent exists,
     * and that reminder is skipped.
     */
    override fun cancel(reminders: Set<AssignmentReminder>) {
        reminders.forEach { reminder ->
            val intent = Intent(context, AssignmentReminderReceiver::class.java)
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                reminder.notificationId,
                intent,
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE,
            )
            pendingIntent?.let {
                alarmMgr.cancel(it)
            }
        }
    }

    override fun add(
        reminders: Set<AssignmentReminder>,
        cong: Congregation,
    ) {
        val now = Clock.System.now().toJavaInstant()
        reminders.forEach {
            // The trigger time depends on the congregation and the current reminder-hours setting,
            // so a change to either moves every alarm.
            val reminderAt = it.reminderAt(cong, globalSettingsRepo.assignmentReminderHours)

            /* one-time alarms could be in the past */
            if (reminderAt.isBefore(now)) return@forEach

            val intent = Intent(context, AssignmentReminderReceiver::class.java)
            intent.putExtra(ASSIGNMENT_REMINDER_INTENT_KEY, jsonSerializerLenient.encodeToString(it))
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this
            // request code, so the receiver gets the latest reminder JSON.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                it.notificationId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )
            Timber.d("adding reminder: %d %s %s", it.notificationId, it.notificationType, reminderAt)
            // Recurring reminders repeat weekly (7 days) with inexact timing. One-time reminders
            // fire within a 10-minute window that starts at reminderAt.
            when (it.isRecurring) {
                true ->
                    alarmMgr.setInexactRepeating(
                        AlarmManager.RTC_WAKEUP,
                        reminderAt.toEpochMilli(),
                        TimeUnit.DAYS.toMillis(7),
                        pendingIntent,
                    )

                false ->
                    alarmMgr.setWindow(
                        AlarmManager.RTC_WAKEUP,
                        reminderAt.toEpochMilli(),
                        TimeUnit.MINUTES.toMillis(10),
                        pendingIntent,
                    )
            }
        }
    }

    /**
     * Cancels alarms for every saved reminder but leaves the saved strings unchanged.
     */
    override fun clearReminders() {
        val existingReminders = globalSettingsRepo.assignmentReminders.map { jsonSerializerLenient.decodeFromString<AssignmentReminder>(it) }
        cancel(existingReminders.toSet())
    }

    companion object {
        /**
         * Extra key under which add stores the reminder as JSON.
         */
        const val ASSIGNMENT_REMINDER_INTENT_KEY = "assignment_reminder"
        const val NOTIFICATION_CHANNEL_ID = "assignment_reminder_channel"
    }
}
