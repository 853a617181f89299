/*
 * Turns Firebase Cloud Messaging pushes into local notifications and keeps the device's FCM token
 * registered with the backend. An incoming message takes one of two paths: a 2FA data push is
 * broadcast inside the app and shown with its own tap intent, and any other push has its
 * notification payload resolved into text with an optional deep link. Both paths post only if
 * notification permission is granted. Token saves run on a coroutine scope with retry and backoff.
 * A shared-preferences copy of the last saved token and the saveInFlight flag stop repeat uploads.
 */
package com.weldato.hourglasstime.service

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.weldato.hourglasstime.MainActivity
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.exception.ServerResponseException
import com.weldato.hourglasstime.repository.AuthRepository
import com.weldato.hourglasstime.ui.utils.asyncOpFlowOnIO
import com.weldato.hourglasstime.ui.utils.onEachFailure
import com.weldato.hourglasstime.ui.utils.onEachSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.retry
import kotlinx.coroutines.tasks.await
import org.koin.core.annotation.InjectedParam
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * Koin provides one shared instance, and a test can inject its own scope through the constructor.
 */
@Single
class HourglassFirebaseMessagingService(
    @InjectedParam
    injectedScope: CoroutineScope? = null
) : FirebaseMessagingService(), KoinComponent {

    companion object {
        const val AUTH_NOTIFICATION_CHANNEL_ID = "2fa_auth_notification_channel"
        const val PUSH_TYPE_2FA = "2fa"
        const val HG_TYPE = "hg_type"
        const val HG_LINK = "hgLink"
    }

    private val appContext: Application by KoinJavaComponent.inject(Application::class.java)
    private val firebaseCrashlyticsService: HourglassFirebaseCrashlyticsService by KoinJavaComponent.inject(HourglassFirebaseCrashlyticsService::class.java)
    private val dispatcher: CoroutineDispatcherProvider by KoinJavaComponent.inject(CoroutineDispatcherProvider::class.java)
    /**
     * Uses the injected scope when one is given, otherwise a new scope on the IO dispatcher that
     * every token save is launched in.
     */
    private val scope: CoroutineScope = injectedScope ?: CoroutineScope(dispatcher.io())
    private val authRepo: AuthRepository by KoinJavaComponent.inject(AuthRepository::class.java)
    /**
     * Set when a save flow starts and cleared in onCompletion, so a second token arriving
     * meanwhile is dropped rather than uploaded in parallel.
     */
    private var saveInFlight = false

    /**
     * A rotated token is only uploaded for a signed-in user.
     */
    override fun onNewToken(token: String) {
        if (authRepo.currentAuthState.isAuthenticated) {
            saveToken(token)
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        Timber.d("Received Message ID: ${message.messageId}")

        var notification: Notification? = null
        // The fallback id comes from the current time, so separate generic pushes get separate
        // notifications.
        var id = System.currentTimeMillis().toInt()

        // Check if message contains a data payload.
        if (message.data.isNotEmpty() && message.data[HG_TYPE] == PUSH_TYPE_2FA) {
            val twoFaToken = message.data[PUSH_TYPE_2FA]
            if (twoFaToken != null) {
                // Hashing the token gives the same notification id for the same token, so a
                // repeated push replaces its notification instead of stacking a new one.
                id = twoFaToken.hashCode()
                val notificationIntent = Intent(appContext, MainActivity::class.java)
                notificationIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                notificationIntent.putExtra(PUSH_TYPE_2FA, twoFaToken)
                // The notification id is the request code, so each 2FA token keeps its own
                // PendingIntent and its extras are not replaced by other notifications.
                val pendingIntent = PendingIntent.getActivity(appContext, id, notificationIntent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

                // broadcast the token to registered receivers
                val broadcastIntent = Intent(PUSH_TYPE_2FA)
                // Limiting the broadcast to this package keeps the 2FA token from reaching
                // receivers in other apps.
                broadcastIntent.setPackage(appContext.packageName)
                broadcastIntent.putExtra(PUSH_TYPE_2FA, twoFaToken)
                sendBroadcast(broadcastIntent)

                notification = NotificationCompat.Builder(appContext, AUTH_NOTIFICATION_CHANNEL_ID)
                    .setContentTitle(appContext.getString(R.string.userinfo_tab_authentication))
                    .setContentText(appContext.getString(R.string.login_2fa_tapconfirm))
                    .setSmallIcon(R.drawable.ic_hourglass_logo_brown)
                    .setColor(appContext.getColor(R.color.hourglassBrown))
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .build()
            }
        } else {
            // A data-only push that is not 2FA has no notification payload, so no notification is
            // shown for it.
            message.notification?.also { payload ->
                val title = payload.title
                    ?: (
                        if (payload.titleLocalizationKey != null) {
                            appContext.resources.getIdentifier(
                                payload.titleLocalizationKey,
                                "string", appContext.packageName
                            )
                        } else {
                            0
                        }
                        ).takeIf {
                        // A missing key, or a key with no matching string resource (getIdentifier
                        // returns 0), falls through to the app-name title. For example, title null
                        // with an unknown key gives R.string.Hourglass.
                        it != 0 && payload.titleLocalizationKey != null
                    }?.let {
                        val locArgs = payload.titleLocalizationArgs ?: arrayOf()
                        appContext.getString(it, *locArgs)
                    }
                    ?: appContext.getString(R.string.Hourglass)

                // Body is resolved like the title but has no fallback, so it can stay null.
                val body = payload.body
                    ?: if (payload.bodyLocalizationKey != null) {
                        appContext.resources.getIdentifier(
                            payload.bodyLocalizationKey,
                            "string", appContext.packageName
                        )
                    } else {
                        0
                    }.takeIf {
                        it != 0 && payload.bodyLocalizationKey != null
                    }?.let {
                        val locArgs = payload.bodyLocalizationArgs ?: arrayOf()
                        appContext.getString(it, *locArgs)
                    }

                val deepLink = message.data[HG_LINK]

                notification = createGenericNotification(title, body, deepLink)
            }
        }

        notification?.also {
            // Without POST_NOTIFICATIONS the message is still processed, including the 2FA
            // broadcast, but nothing is posted.
            if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                val builder = NotificationManagerCompat.from(appContext)
                builder.notify(id, it)
            }
        }

        super.onMessageReceived(message)
    }

    /**
     * Returns null when there is no body text, which suppresses the notification even if a title
     * exists.
     */
    private fun createGenericNotification(title: String?, body: String?, deepLink: String?): Notification? {
        if (body == null) return null

        val notificationIntent = Intent(appContext, MainActivity::class.java)
        notificationIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        if (deepLink != null) { notificationIntent.putExtra(HG_LINK, deepLink) }

        // Every generic notification uses request code 0, so with FLAG_UPDATE_CURRENT the most
        // recent deep link replaces the extras held by earlier pending intents.
        val pendingIntent = PendingIntent.getActivity(appContext, 0, notificationIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        return NotificationCompat.Builder(appContext, AUTH_NOTIFICATION_CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(R.drawable.ic_hourglass_logo_brown)
            .setColor(appContext.getColor(R.color.hourglassBrown))
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .build()
    }

    /**
     * Fetches the current FCM token off the main thread and runs it through the same dedupe and
     * retry path as onNewToken. Fetch failures are only logged.
     */
    fun saveCurrentToken() {
        asyncOpFlowOnIO(dispatcher) {
            FirebaseMessaging.getInstance().token.await()
        }
        .onEachSuccess { token ->
            saveToken(token)
        }
        .onEachFailure {
            Timber.w(it, "unable to get FCM token")
        }
        .launchIn(scope)
    }

    private fun saveToken(token: String) {
        // Skips the upload when this token matches the stored one or a save is already running.
        if (alreadySaved(token) || saveInFlight) return

        val startBackOff = 800
        val maxBackoff = 200.times(1024)
        var backOff = startBackOff
        saveInFlight = true
        authRepo.saveFcmToken(token)
        .retry(8) {
            firebaseCrashlyticsService.recordException(it)
            Timber.w(it, "FCM save token exception")
            // A 401 response retries at once with no delay, but the backoff still doubles.
            if (!(it is ServerResponseException && it.httpCode == 401)) {
                delay(backOff.toLong())
            } else {
                Timber.w("unable to save FCM token")
            }
            backOff *= 2
            return@retry backOff <= maxBackoff
        }
        .onEachSuccess {
            val sharedPref = appContext.getSharedPreferences(
                appContext.getString(R.string.PREFERENCE_FILE_KEY),
                Context.MODE_PRIVATE
            )
            // The token is stored only after a successful upload, which is what alreadySaved later
            // compares against.
            with(sharedPref.edit()) {
                putString(appContext.getString(R.string.GCM_INSTANCE_ID), token)
                apply()
            }
        }
        .onCompletion { saveInFlight = false }
        .launchIn(scope)
    }

    /**
     * True only when the token equals the one saved by the last successful upload.
     */
    private fun alreadySaved(token: String) : Boolean {
        val sharedPref = appContext.getSharedPreferences(
            appContext.getString(R.string.PREFERENCE_FILE_KEY),
            Context.MODE_PRIVATE
        )

        return token == sharedPref.getString(appContext.getString(R.string.GCM_INSTANCE_ID), "")
    }
}
