/*
 * Schedules and cancels assignment reminder alarms; add also takes a Congregation.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.AssignmentReminder
import com.weldato.hourglasstime.models.Congregation

interface AlarmManagerRepository {
    fun add(reminders: Set<AssignmentReminder>, cong: Congregation)

    fun cancel(reminders: Set<AssignmentReminder>)

    fun clearReminders()
}
