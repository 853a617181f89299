/*
 * Declares a thin facade over Firebase Crashlytics so callers depend on an interface rather than
 * the static singleton. Its methods mirror the library's logging, custom key, user id, unsent
 * report and collection switch calls one to one.
 */
package com.weldato.hourglasstime.service

import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.CustomKeysAndValues

interface HourglassFirebaseCrashlyticsService {
    fun recordException(throwable: Throwable)
    fun log(message: String)
    fun setUserId(identifier: String)
    fun setCustomKey(key: String, value: Boolean)
    fun setCustomKey(key: String, value: Double)
    fun setCustomKey(key: String, value: Float)
    fun setCustomKey(key: String, value: Int)
    fun setCustomKey(key: String, value: Long)
    fun setCustomKey(key: String, value: String)
    fun setCustomKeys(keysAndValues: CustomKeysAndValues)
    fun checkForUnsentReports(): Task<Boolean>
    fun sendUnsentReports()
    fun deleteUnsentReports()
    fun didCrashOnPreviousExecution(): Boolean
    /**
     * The nullable variant lets a caller pass null rather than a fixed choice.
     */
    fun setCrashlyticsCollectionEnabled(enabled: Boolean?)
    fun setCrashlyticsCollectionEnabled(enabled: Boolean)
}
