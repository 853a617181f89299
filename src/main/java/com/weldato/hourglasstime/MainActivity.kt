/*
 * Builds the app's Compose activity. onCreate sets up platform services first: a Play services
 * check, the tile cache, a non-exported two-factor broadcast receiver, the payments SDK, location
 * providers, the splash screen and edge-to-edge drawing. It then sets content that hosts the
 * generated navigation graph. The content passes the nav controller and the current session to
 * descendants through composition locals and draws the expired-auth, biometric and two-factor
 * overlays above the graph. Links reach processIntentExtras for the launch intent once the
 * content's navigator exists, and later from onNewIntent through the stored navigator.
 */
package com.weldato.hourglasstime

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController

import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationServices
import com.weldato.hourglasstime.destinations.AssignmentsDestination
import com.weldato.hourglasstime.destinations.ReportSubmitDestination
import com.weldato.hourglasstime.destinations.ReportSubmitDestinationNavArgs
import com.weldato.hourglasstime.destinations.TerritoriesDestination
import com.weldato.hourglasstime.models.HGTwoFactorChallengeResponse
import com.weldato.hourglasstime.models.SessionData
import com.weldato.hourglasstime.receiver.TwoFactorBroadcastReceiver
import com.weldato.hourglasstime.repository.AlarmManagerRepository
import com.weldato.hourglasstime.repository.AuthRepository
import com.weldato.hourglasstime.repository.CacheRepository
import com.weldato.hourglasstime.repository.HGGlobals
import com.weldato.hourglasstime.repository.SessionRepository
import com.weldato.hourglasstime.service.BiometricAuthenticationService
import com.weldato.hourglasstime.service.HourglassFirebaseCrashlyticsService
import com.weldato.hourglasstime.service.LocationService
import com.weldato.hourglasstime.ui.common.BiometricAuthentication
import com.weldato.hourglasstime.ui.login.AuthExpiredAsNeededOverlay
import com.weldato.hourglasstime.ui.login.TwoFactorCodeDialog
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.HGGlobalWindowSize
import com.weldato.hourglasstime.ui.utils.HGWindowSize
import com.weldato.hourglasstime.ui.utils.updateInviteTokenIfAvailable
import com.ramcosta.composedestinations.DestinationsNavHost
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.ramcosta.composedestinations.rememberNavHostEngine
import com.ramcosta.composedestinations.utils.rememberDestinationsNavigator
import com.stripe.android.PaymentConfiguration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.java.KoinJavaComponent

import timber.log.Timber

class MainActivity : FragmentActivity() {

    /**
     * Both locals throw when read without a provider, so only composables under this activity's
     * setContent may read them. LocalUserSession holds null until the session flow emits.
     */
    companion object {
        val LocalNavController = compositionLocalOf<NavHostController> { error("No LocalNavController provided") }
        val LocalUserSession = compositionLocalOf<SessionData?> { error("No LocalUserSession provided")  }
    }

    /**
     * Koin inject delegates resolve each dependency lazily on first access, not when the activity
     * is constructed.
     */
    private val firebaseCrashlyticsService: HourglassFirebaseCrashlyticsService by KoinJavaComponent.inject<HourglassFirebaseCrashlyticsService>(HourglassFirebaseCrashlyticsService::class.java)
    private val locationService: LocationService by KoinJavaComponent.inject<LocationService>(LocationService::class.java)
    private val biometricAuthenticationService: BiometricAuthenticationService by KoinJavaComponent.inject<BiometricAuthenticationService>(BiometricAuthenticationService::class.java)
    private val authRepository: AuthRepository by KoinJavaComponent.inject<AuthRepository>(AuthRepository::class.java)
    private val sessionRepo: SessionRepository by KoinJavaComponent.inject<SessionRepository>(SessionRepository::class.java)
    private val cacheRepository: CacheRepository by KoinJavaComponent.inject<CacheRepository>(CacheRepository::class.java)
    /**
     * Registered in onCreate and unregistered in onDestroy, so each activity registers and
     * releases its own instance.
     */
    private val twoFactorReceiver = TwoFactorBroadcastReceiver()
    // The content's navigator, so that links of intents delivered to onNewIntent navigate too.
    private var navigator: DestinationsNavigator? = null


    /**
     * Notification channels exist only on Android 8.0 and later, so older versions skip this. Both
     * channels use high importance and reuse the title as description. Posted notifications must
     * name these IDs. Creating a channel whose ID already exists adds no duplicate, which matters
     * because this is called from inside setContent.
     */
    private fun createLocalNotificationChannels() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val reminderChannelId = "assignment_reminder_channel"
            val reminderChannelTitle = this.getString(R.string.schedules_reminders)
            val reminderChannel = NotificationChannel(reminderChannelId, reminderChannelTitle, NotificationManager.IMPORTANCE_HIGH)
            reminderChannel.description = reminderChannelTitle
            notificationManager.createNotificationChannel(reminderChannel)

            val twoFactorChannelId = "2fa_auth_notification_channel"
            val twoFactorChannelTitle = this.getString(R.string.userinfo_tab_authentication)
            val twoFactorChannel = NotificationChannel(twoFactorChannelId, twoFactorChannelTitle, NotificationManager.IMPORTANCE_HIGH)
            twoFactorChannel.description = twoFactorChannelTitle
            notificationManager.createNotificationChannel(twoFactorChannel)
        }
    }

    /**
     * Routes one intent to a screen. An hgLink extra is checked first and its path is matched by
     * prefix. For example, a link with path /assignments/42 clears the cached assignments and
     * opens the assignments list, and the return skips intent.data entirely. Otherwise intent.data
     * selects the report form. It is chosen either by the exact path /report/submit, with values
     * from query parameters, or by the hourglassfsreports scheme, with values from string extras.
     */
    fun processIntentExtras(intent: Intent, navigator: DestinationsNavigator) {

        try {
            intent.extras?.getString("hgLink")?.let {
                val hgLinkUri = Uri.parse(it)
                if (hgLinkUri?.path?.startsWith("/assignments") == true) {
                    cacheRepository.clearAssignments()
                    navigator.navigate(AssignmentsDestination())
                    return
                }
                if (hgLinkUri?.path?.startsWith("/territories") == true) {
                    cacheRepository.clearTerritories()
                    navigator.navigate(TerritoriesDestination())
                    return
                }
            }
        } catch (t: Throwable) {
            // A malformed link falls through to the intent data handling below
        }

        intent.data?.let { uri ->
            if (uri.path == "/report/submit") {
                // Missing or non-numeric values become 0, which fails the range check, so nothing
                // is opened. For example, month=3&year=2024&minutes=90 opens the form with "3",
                // "2024", "90" and blank studies and remarks. month=13 or year=2022 is ignored.
                val month = uri.getQueryParameter("month")?.toIntOrNull() ?: 0
                val year = uri.getQueryParameter("year")?.toIntOrNull() ?: 0
                if ((month in 1..12) && year > 2022) {
                    val minutes = uri.getQueryParameter("minutes") ?: ""
                    val studies = uri.getQueryParameter("studies") ?: ""
                    val remarks = uri.getQueryParameter("remarks") ?: ""

                    navigator.navigate(
                        ReportSubmitDestination(ReportSubmitDestinationNavArgs(null, month.toString(), year.toString(), minutes, studies, remarks, true))
                    )
                }
            } else if (uri.scheme == "hourglassfsreports") {
                // Same checks as above, but read from string extras. An intent with path
                // /report/submit never reaches this branch, even when its query values were
                // rejected.
                val month = intent.getStringExtra("month")?.toIntOrNull() ?: 0
                val year = intent.getStringExtra("year")?.toIntOrNull() ?: 0
                if ((month in 1..12) && year > 2022) {
                    val minutes = intent.getStringExtra("minutes") ?: ""
                    val studies = intent.getStringExtra("studies") ?: ""
                    val remarks = intent.getStringExtra("remarks") ?: ""

                    navigator.navigate(
                        ReportSubmitDestination(ReportSubmitDestinationNavArgs(null, month.toString(), year.toString(), minutes, studies, remarks, true))
                    )
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // make sure Google Play services are available and up to date
        try {
            // A failure here is only logged, so startup continues. onResume repeats this call
            // without a guard.
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this)
        } catch (t: Throwable) {
            Timber.e(t)
        }

        // The tile cache is set up from the cache directory before any content is composed, and it
        // is closed in onDestroy.
        HGGlobals.initTileCache(this.cacheDir.absolutePath)


        // Initialize receiver for 2fa
        val twoFactFilter = IntentFilter("2fa")
        // From Android 13 the export flag is passed, so only this app's broadcasts with action
        // "2fa" reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(twoFactorReceiver, twoFactFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(twoFactorReceiver, twoFactFilter)
        }



        // Initialize the Stripe SDK
        PaymentConfiguration.init(
            this,
            "YOUR_STRIPE_PUBLISHABLE_KEY"
        )

        // Both location sources are handed to the service before the UI is built.
        locationService.setLocationManagerService(getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locationService.setFusedLocationProviderClient(LocationServices.getFusedLocationProviderClient(this))


        installSplashScreen()

        // API 35 and later use the androidx helper. Older versions stop fitting the decor to the
        // system windows, so content draws behind the system bars.
        if (Build.VERSION.SDK_INT >= 35) {
            enableEdgeToEdge()
        } else {
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }


        // Takes an invite token from the launch intent. onNewIntent does the same for later
        // intents.
        intent.updateInviteTokenIfAvailable()

        setContent {

            // The returned instance is discarded. The call only makes Koin resolve the repository
            // while the content composes.
            KoinJavaComponent.get<AlarmManagerRepository>(AlarmManagerRepository::class.java)

            createLocalNotificationChannels()

            // The size class is recomputed when this block composes. It is both published to
            // HGGlobalWindowSize and passed to the theme.
            val windowSizeClass = calculateWindowSizeClass(this)
            val windowSize = HGWindowSize(windowSizeClass.widthSizeClass, windowSizeClass.heightSizeClass)
            HGGlobalWindowSize.windowSize = windowSize

            val navHostEngine = rememberNavHostEngine()
            val navController = navHostEngine.rememberNavController()

            // An empty token means no pending challenge. Any other value shows the code dialog
            // below.
            val twoFactorToken by HGGlobals.twoFactorToken.collectAsStateWithLifecycle()

            // null is the value until the session flow emits, which is why LocalUserSession is
            // nullable.
            val sessionData by sessionRepo.sessionDataStatus.collectAsStateWithLifecycle(null)
            HGTheme.DefaultTheme(
                windowSize = windowSize,
            ) {


                CompositionLocalProvider(LocalNavController provides navController, LocalUserSession provides sessionData) {

                    // The graph takes its controller from the local just provided, so it shares
                    // that controller with the overlay below.
                    DestinationsNavHost(
                        navGraph = NavGraphs.root,
                        engine = navHostEngine,
                        navController = LocalNavController.current
                    )

                    // The overlays follow the nav host, so they are drawn above the current
                    // screen.
                    AuthExpiredAsNeededOverlay(navController = LocalNavController.current.rememberDestinationsNavigator(), parentController = LocalNavController.current)
                    BiometricAuthentication(biometricAuthenticationService)

                    if (twoFactorToken.isNotEmpty()) {
                        // The first lambda clears the token only when the dialog reports it was
                        // not cancelled, and the dialog then disappears on the next recomposition.
                        // The second lambda sends the entered code, paired with the pending token,
                        // for validation.
                        TwoFactorCodeDialog({ cancelled ->
                            if (!cancelled) HGGlobals.setTwoFactorToken("")
                        }) { code -> authRepository.twoFactorValidate(HGTwoFactorChallengeResponse(twoFactorToken, code)) }
                    }

                    val destinationsNavigator = navController.rememberDestinationsNavigator()
                    // Keyed on the navigator, so it runs on first composition and again only when
                    // a new navigator is remembered. Each run stores the navigator for onNewIntent
                    // and applies the activity's current intent.
                    LaunchedEffect(destinationsNavigator) {

                        // This block will run whenever `destinationsNavigator` changes
                        navigator = destinationsNavigator
                        processIntentExtras(intent, destinationsNavigator)
                    }
                }
            }
        }
    }


    /**
     * Runs each time the activity returns to the foreground. It requests biometric authentication
     * if enabled, refreshes the token if needed and handles any two-factor data on the current
     * intent.
     */
    override fun onResume() {
        super.onResume()
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this)
        biometricAuthenticationService.requestAuthenticationIfEnabled()
        authRepository.refreshMobileTokenIfNeeded()
        HGGlobals.handleTwoFactorIntent(intent)
    }


    /**
     * The navigator stays null until the content's LaunchedEffect has run, so links arriving
     * before then are not navigated here.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        HGGlobals.handleTwoFactorIntent(intent)
        intent.updateInviteTokenIfAvailable()
        navigator?.let { processIntentExtras(intent, it) }
    }

    override fun onPause() {
        super.onPause()
        // Counterpart of the requestAuthenticationIfEnabled call in onResume.
        biometricAuthenticationService.onInactive()
    }



    /**
     * The close runs in a new IO scope that is not tied to this activity, so it can finish after
     * destruction, and a null cache is skipped. The receiver registered in onCreate is
     * unregistered here.
     */
    override fun onDestroy() {
        CoroutineScope(Dispatchers.IO).launch {
            HGGlobals.tileCache?.close()
        }
        super.onDestroy()
        unregisterReceiver(twoFactorReceiver)
    }
}
