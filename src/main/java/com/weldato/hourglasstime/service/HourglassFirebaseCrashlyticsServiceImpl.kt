/*
 * Forwards each facade call to the FirebaseCrashlytics singleton, looking it up on every call and
 * keeping no state of its own. Koin registers one instance bound to the facade interface, so
 * injecting that interface yields this class.
 */
package com.weldato.hourglasstime.service

import com.google.android.gms.tasks.Task
import com.google.firebase.crashlytics.CustomKeysAndValues
import com.google.firebase.crashlytics.FirebaseCrashlytics

import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent

@Single(binds = arrayOf(HourglassFirebaseCrashlyticsService::class))
class HourglassFirebaseCrashlyticsServiceImpl(
) : HourglassFirebaseCrashlyticsService, KoinComponent {
    override fun recordException(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    override fun log(message: String) {
        FirebaseCrashlytics.getInstance().log(message)
    }

    override fun setUserId(identifier: String) {
        FirebaseCrashlytics.getInstance().setUserId(identifier)
    }

    override fun setCustomKey(key: String, value: Boolean) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
    }

    override fun setCustomKey(key: String, value: Double) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
    }

    override fun setCustomKey(key: String, value: Float) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
    }

    override fun setCustomKey(key: String, value: Int) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
    }

    override fun setCustomKey(key: String, value: Long) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
    }

    override fun setCustomKey(key: String, value: String) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value)
    }

    override fun setCustomKeys(keysAndValues: CustomKeysAndValues) {
        FirebaseCrashlytics.getInstance().setCustomKeys(keysAndValues)
    }

    /**
     * Returns the library Task unchanged. It completes asynchronously, so a caller must wait for
     * its result before choosing between sendUnsentReports and deleteUnsentReports.
     */
    override fun checkForUnsentReports(): Task<Boolean> {
        return FirebaseCrashlytics.getInstance().checkForUnsentReports()
    }

    /**
     * This acts on reports kept pending while automatic collection is off; with collection on
     * there is usually nothing waiting.
     */
    override fun sendUnsentReports() {
        FirebaseCrashlytics.getInstance().sendUnsentReports()
    }

    override fun deleteUnsentReports() {
        FirebaseCrashlytics.getInstance().deleteUnsentReports()
    }

    override fun didCrashOnPreviousExecution(): Boolean {
        return FirebaseCrashlytics.getInstance().didCrashOnPreviousExecution()
    }

    override fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled)
    }

    /**
     * Passing null clears the explicit setting so Crashlytics falls back to its manifest default,
     * while true or false acts like the non-null overload.
     */
    override fun setCrashlyticsCollectionEnabled(enabled: Boolean?) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled)
    }
}
