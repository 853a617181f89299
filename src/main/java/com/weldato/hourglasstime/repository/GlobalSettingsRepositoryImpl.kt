/*
 * Stores app-wide settings in the shared preferences file. Each getter reads its key with a
 * default, and each setter goes through edit, which writes the value and then announces the key on
 * a shared flow. Collectors of that flow can reload all settings at the start and then react to
 * single keys. clearSettings removes every key named by GlobalSettingsKey in one edit.
 */
package com.weldato.hourglasstime.repository

import android.content.Context
import android.content.SharedPreferences

import com.google.maps.android.compose.MapType
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Congregation
import com.weldato.hourglasstime.ui.utils.jsonSerializerLenient

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.onStart

import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent

/**
 * Settings live in the app's preferences file, each under its GlobalSettingsKey name.
 */
@Single(binds = [GlobalSettingsRepository::class])
class GlobalSettingsRepositoryImpl : GlobalSettingsRepository {
    private val context: Context by KoinJavaComponent.inject(Context::class.java)

    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(context.getString(R.string.PREFERENCE_FILE_KEY), Context.MODE_PRIVATE)
    }

    /**
     * extraBufferCapacity lets tryEmit succeed without suspending while a slow collector lags.
     * With 64 keys already pending, tryEmit returns false and that key is lost, and with no
     * collectors the key is simply dropped.
     */
    private val changes = MutableSharedFlow<GlobalSettingsKey>(extraBufferCapacity = 64)

    /**
     * Each collector first gets ALL, so it reads every setting once, then the key of each change.
     */
    override val plainPreferencesChangedAsFlow: Flow<GlobalSettingsKey> =
        changes.onStart { emit(GlobalSettingsKey.ALL) }

    /**
     * The key's enum name is the preferences key, and block runs on the editor with that name.
     * apply() updates the in-memory preferences at once, so a collector that reads the setting
     * when the key arrives already sees the new value.
     */
    private fun edit(key: GlobalSettingsKey, block: SharedPreferences.Editor.(String) -> Unit) {
        prefs.edit().apply { block(key.name) }.apply()
        changes.tryEmit(key)
    }

    override var skipAuth: Boolean
        get() = prefs.getBoolean(GlobalSettingsKey.SKIP_AUTHENTICATION.name, false)
        set(value) = edit(GlobalSettingsKey.SKIP_AUTHENTICATION) { putBoolean(it, value) }

    /**
     * Until a session stores the user's congregation, a default one made from the device locale.
     */
    override var myCong: Congregation
        get() = prefs.getString(GlobalSettingsKey.MY_CONGREGATION.name, null)
            ?.let { jsonSerializerLenient.decodeFromString(Congregation.serializer(), it) }
            ?: Congregation.createDefault()
        set(value) = edit(GlobalSettingsKey.MY_CONGREGATION) {
            // Saved as JSON with the lenient serializer, the same one the getter decodes with.
            putString(it, jsonSerializerLenient.encodeToString(Congregation.serializer(), value))
        }

    override var skipNotification: Boolean
        get() = prefs.getBoolean(GlobalSettingsKey.SKIP_NOTIFICATION.name, false)
        set(value) = edit(GlobalSettingsKey.SKIP_NOTIFICATION) { putBoolean(it, value) }

    override var hideHomeReportHours: Boolean
        get() = prefs.getBoolean(GlobalSettingsKey.HIDE_HOME_REPORT_HOURS.name, false)
        set(value) = edit(GlobalSettingsKey.HIDE_HOME_REPORT_HOURS) { putBoolean(it, value) }

    /**
     * Stored as the enum name. valueOf throws on a name MapType does not have, and a missing key
     * gives NORMAL.
     */
    override var territoryMapType: MapType
        get() = prefs.getString(GlobalSettingsKey.TERRITORY_MAP_TYPE.name, null)
            ?.let { MapType.valueOf(it) }
            ?: MapType.NORMAL
        set(value) = edit(GlobalSettingsKey.TERRITORY_MAP_TYPE) { putString(it, value.name) }

    /**
     * -1 turns biometric authentication off, 0 asks every time, more is a timeout in minutes.
     */
    override var deviceBiometricAuthMinutes: Long
        get() = prefs.getLong(GlobalSettingsKey.BIOMETRIC_AUTH_MINUTES.name, -1L)
        set(value) = edit(GlobalSettingsKey.BIOMETRIC_AUTH_MINUTES) { putLong(it, value) }

    /**
     * toSet copies the set SharedPreferences returns, which callers must not modify; a missing key
     * gives an empty set.
     */
    override var assignmentReminders: Set<String>
        get() = prefs.getStringSet(GlobalSettingsKey.ASSIGNMENTS_REMINDERS.name, null)?.toSet() ?: emptySet()
        set(value) = edit(GlobalSettingsKey.ASSIGNMENTS_REMINDERS) { putStringSet(it, value) }

    /**
     * Defaults to 24 until a value is saved.
     */
    override var assignmentReminderHours: Int
        get() = prefs.getInt(GlobalSettingsKey.ASSIGNMENTS_REMINDERS_HOURS.name, 24)
        set(value) = edit(GlobalSettingsKey.ASSIGNMENTS_REMINDERS_HOURS) { putInt(it, value) }

    /**
     * 0 means no calendar is chosen.
     */
    override var calendarId: Long
        get() = prefs.getLong(GlobalSettingsKey.CALENDAR_ID.name, 0L)
        set(value) = edit(GlobalSettingsKey.CALENDAR_ID) { putLong(it, value) }

    override var territoryInvertedShading: Boolean
        get() = prefs.getBoolean(GlobalSettingsKey.TERRITORY_INVERTED_SHADING.name, false)
        set(value) = edit(GlobalSettingsKey.TERRITORY_INVERTED_SHADING) { putBoolean(it, value) }

    override var saveE2EMasterPassword: Boolean
        get() = prefs.getBoolean(GlobalSettingsKey.SAVE_E2E_MASTER_PASSWORD.name, false)
        set(value) = edit(GlobalSettingsKey.SAVE_E2E_MASTER_PASSWORD) { putBoolean(it, value) }

    /**
     * A missing key reads back as an empty string, not null.
     */
    override var encryptedE2EMasterPassword: String
        get() = prefs.getString(GlobalSettingsKey.ENCRYPTED_E2E_MASTER_PASSWORD.name, null) ?: ""
        set(value) = edit(GlobalSettingsKey.ENCRYPTED_E2E_MASTER_PASSWORD) { putString(it, value) }

    override var midweekShowPartTimes: Boolean
        get() = prefs.getBoolean(GlobalSettingsKey.MIDWEEK_SHOW_PART_TIMES.name, false)
        set(value) = edit(GlobalSettingsKey.MIDWEEK_SHOW_PART_TIMES) { putBoolean(it, value) }

    /**
     * Removes only the settings, not the other entries of the preferences file.
     */
    override fun clearSettings() {
        // Passing ALL as the key makes collectors reload every setting after the removal. ALL's
        // own name is among the entries, so it is removed along with the rest.
        edit(GlobalSettingsKey.ALL) {
            GlobalSettingsKey.entries.forEach { key -> remove(key.name) }
        }
    }
}
