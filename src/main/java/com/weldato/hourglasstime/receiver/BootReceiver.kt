/*
 * Re-registers stored assignment reminders when the broadcast arrives. Each JSON string held by
 * the global settings repository is decoded and collected into a set, and the set is passed with
 * globalSettingsRepo.myCong to the alarm manager repository.
 */
package com.weldato.hourglasstime.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.weldato.hourglasstime.models.AssignmentReminder
import com.weldato.hourglasstime.repository.AlarmManagerRepository
import com.weldato.hourglasstime.repository.GlobalSettingsRepository
import com.weldato.hourglasstime.ui.utils.jsonSerializerLenient

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent.inject

import timber.log.Timber

class BootReceiver: BroadcastReceiver() {

    /**
     * Both repositories come lazily from Koin and are first resolved inside the coroutine.
     */
    private val alarmManagerRepo by inject<AlarmManagerRepository>(AlarmManagerRepository::class.java)
    private val globalSettingsRepo by inject<GlobalSettingsRepository>(GlobalSettingsRepository::class.java)

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.action

        // Re-register the stored assignment reminders after a reboot
        MainScope().launch {
            Timber.d("bootReceiver launched")
            // This decode is not wrapped in a try, so one malformed entry throws inside the
            // coroutine and no reminders are added.
            val assignmentReminders = globalSettingsRepo.assignmentReminders.map { jsonSerializerLenient.decodeFromString<AssignmentReminder>(it) }.toSet()
            Timber.d("bootReceiver assignment reminder count: %d", assignmentReminders.size)
            alarmManagerRepo.add(assignmentReminders, globalSettingsRepo.myCong)
        }
    }

}
