/*
 * Declares the global settings as mutable properties, so every read and write goes through the
 * implementing class's accessors. It also exposes a Flow of changed keys and a way to clear all
 * settings.
 */
package com.weldato.hourglasstime.repository

import com.google.maps.android.compose.MapType
import com.weldato.hourglasstime.models.Congregation
import kotlinx.coroutines.flow.Flow

interface GlobalSettingsRepository {
    var skipAuth: Boolean
    var myCong: Congregation
    var skipNotification: Boolean
    var hideHomeReportHours: Boolean
    var territoryMapType: MapType
    var deviceBiometricAuthMinutes: Long
    var assignmentReminders: Set<String>
    var assignmentReminderHours: Int
    var calendarId: Long
    var territoryInvertedShading: Boolean
    var saveE2EMasterPassword: Boolean
    var encryptedE2EMasterPassword: String
    var midweekShowPartTimes: Boolean

    /**
     * Apart from ALL, each GlobalSettingsKey entry matches one of the thirteen properties above.
     */
    val plainPreferencesChangedAsFlow: Flow<GlobalSettingsKey>

    fun clearSettings()
}
