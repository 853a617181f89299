/*
 * Keeps the signed-in session as SessionData in a state flow, with two more flows for the latest
 * error and for an expired-login flag. authenticateWithInviteToken exchanges an invite token,
 * stores the bearer auth state, then chains into refreshWhoami(true). refreshWhoami builds the
 * session either from the cached whoami or from a server fetch. Both paths, and
 * getSessionData(whoami, key), go through newSessionData, which stores the key, loads users, fills
 * caches and sets HGGlobals flags. Whoami fetch failures pass through handleWhoamiException.
 * signOut clears stored data, then resets all three flows.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.HGCrashlyticsException
import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.core.network.api.HourglassApi
import com.weldato.hourglasstime.core.network.exception.ServerResponseException
import com.weldato.hourglasstime.models.Assignment
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.NameFormat
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.models.SessionData
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.models.Whoami
import com.weldato.hourglasstime.repository.model.AuthState
import com.weldato.hourglasstime.service.HourglassFirebaseCrashlyticsService
import com.weldato.hourglasstime.service.HourglassFirebaseMessagingService
import com.weldato.hourglasstime.ui.utils.asyncOpFlowOnIO
import com.weldato.hourglasstime.ui.utils.onEachFailure
import com.weldato.hourglasstime.ui.utils.onEachSuccess
import com.weldato.hourglasstime.ui.utils.toDelegateUser

import io.ktor.http.HttpStatusCode

import java.security.Key
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update

import org.koin.core.annotation.InjectedParam
import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent

import timber.log.Timber

/**
 * Registered as a Koin single bound to SessionRepository; injectedScope lets a caller choose where
 * launched flows run.
 */
@Single(binds = [SessionRepository::class])
class SessionRepositoryImpl(
    @InjectedParam injectedScope: CoroutineScope? = null
) : SessionRepository {

    private val client: HourglassApi by KoinJavaComponent.inject(HourglassApi::class.java)

    private val authRepo: AuthRepository by KoinJavaComponent.inject(AuthRepository::class.java)
    private val secureRepo: SecureRepository by KoinJavaComponent.inject(SecureRepository::class.java)
    private val cacheRepo: CacheRepository by KoinJavaComponent.inject(CacheRepository::class.java)
    private val globalSettingsRepo: GlobalSettingsRepository by KoinJavaComponent.inject(GlobalSettingsRepository::class.java)
    private val alarmManagerRepo: AlarmManagerRepository by KoinJavaComponent.inject(AlarmManagerRepository::class.java)
    private val dispatcher: CoroutineDispatcherProvider by KoinJavaComponent.inject(CoroutineDispatcherProvider::class.java)
    private val firebaseMessagingService: HourglassFirebaseMessagingService by KoinJavaComponent.inject(HourglassFirebaseMessagingService::class.java)
    internal val firebaseCrashlyticsService: HourglassFirebaseCrashlyticsService by KoinJavaComponent.inject(HourglassFirebaseCrashlyticsService::class.java)

    /**
     * Without an injected scope, a new scope on the IO dispatcher is created. Flows launched by
     * authenticateWithInviteToken run in it.
     */
    private val scope: CoroutineScope = injectedScope ?: CoroutineScope(dispatcher.io())

    /**
     * Holds the latest failure from token exchange, auth-state saving or whoami. It stays set
     * until clearSessionDataErrors or signOut resets it to null.
     */
    private val sessionDataException = MutableStateFlow<Throwable?>(null)
    /**
     * Null means no session. refreshWhoami and getSessionData(whoami, key) replace it whole, the
     * update methods patch it, and signOut resets it.
     */
    private val sessionDataMutableState = MutableStateFlow<SessionData?>(null)
    /**
     * Set to true only when whoami fails with HTTP 401; cleared by clearAuthExpired or signOut.
     */
    private val authExpiredState = MutableStateFlow(false)

    /**
     * Returns at once; results appear only through the session and error flows.
     */
    override fun authenticateWithInviteToken(token: String) {
        firebaseCrashlyticsService.log("authenticateWithInviteToken: starting invite token exchange")
        authRepo.getInviteMobileToken(token)
            .onEachFailure { e ->
                firebaseCrashlyticsService.log("authenticateWithInviteToken: API call failed - ${e.message}")
                firebaseCrashlyticsService.recordException(e)
                sessionDataException.update { e }
            }
            .onEachSuccess {
                firebaseCrashlyticsService.log("authenticateWithInviteToken: received bearer token, saving auth state")
                // runCatching keeps a failure while saving the auth state from escaping the flow;
                // it is reported through the error flow instead.
                runCatching {
                    authRepo.updateAuthState(AuthState.BearerToken(it))
                    firebaseCrashlyticsService.log("authenticateWithInviteToken: auth state saved successfully")
                }.onFailure { e ->
                    firebaseCrashlyticsService.log("authenticateWithInviteToken: FAILED to save auth state - ${e.message}")
                    firebaseCrashlyticsService.recordException(e)
                    sessionDataException.update { e }
                }
            }
            .transformLatest {
                // The auth state was saved in onEachSuccess before this point, so the forced
                // refresh uses the new bearer token. A successful item proceeds even if that save
                // failed; other items emit Unit so the chain still completes.
                if (it.isSuccessful) {
                    firebaseCrashlyticsService.log("authenticateWithInviteToken: proceeding to refreshWhoami")
                    emitAll(refreshWhoami(true))
                } else {
                    emit(Unit)
                }
            }
            .launchIn(scope)
    }

    override fun getSessionData(): SessionData? {
        return sessionDataMutableState.value
    }

    override fun getSessionError(): Throwable? {
        return sessionDataException.value
    }

    override val sessionDataStatus: Flow<SessionData?> get() {
        return sessionDataMutableState.asStateFlow()
    }

    override fun getSessionDataErrors(): Flow<Throwable?> {
        return sessionDataException.asStateFlow()
    }

    override fun clearSessionDataErrors() {
        sessionDataException.update { null }
    }

    override fun getAuthExpiredStatus(): Flow<Boolean> {
        return authExpiredState.asStateFlow()
    }

    override fun clearAuthExpired() {
        authExpiredState.update { false }
    }

    override fun updateE2eKey(e2eKey: Key) {
        secureRepo.updateE2eKey(e2eKey)
    }

    /**
     * With forceRefresh false and a cached whoami, no whoami fetch happens here. Only the fetch
     * branch routes exceptions to handleWhoamiException.
     */
    override fun refreshWhoami(forceRefresh: Boolean): Flow<AsyncWork<Unit>> {
        return asyncOpFlowOnIO(dispatcher) {
            val cachedWhoami = cacheRepo.whoami
            if (!forceRefresh && cachedWhoami != null) {
                // A stored key is passed on, so newSessionData re-stores it and calls
                // client.getWhoami. The cached path still reaches the network whenever a key
                // exists.
                val e2eKey = secureRepo.e2eKeyValue
                val newData = newSessionData(cachedWhoami, e2eKey)
                sessionDataMutableState.value = newData
                firebaseCrashlyticsService.setUserId(cachedWhoami.user.id.toString())
            } else {
                // mapCatching places session building under the same catch as the fetch.
                // Assignments are cleared from the cache only after a fetch succeeds.
                runCatching {
                    if (forceRefresh) client.getWhoamiForced()
                    else client.getWhoami()
                }.mapCatching { whoami ->
                    cacheRepo.clearAssignments()

                    val e2eKey = secureRepo.e2eKeyValue
                    val newData = newSessionData(whoami, e2eKey)
                    sessionDataMutableState.value = newData
                    firebaseCrashlyticsService.setUserId(whoami.user.id.toString())

                }.onFailure(::handleWhoamiException)
            }
        }
    }

    /**
     * Has no effect while the session is null, because ?.copy yields null.
     */
    override fun updateWhoamiAssignments(assignments: List<Assignment>) {
        sessionDataMutableState.update {
            it?.copy(
                whoami = it.whoami.copy(
                    assignments = assignments
                )
            )
        }
    }

    /**
     * Stored in ISO_INSTANT form, which is UTC with a trailing Z. A null congregation stays null.
     */
    override fun updateLastFSReminder(dt: ZonedDateTime) {
        sessionDataMutableState.update {
            val cong = it?.whoami?.congregation
            it?.copy(
                whoami = it.whoami.copy(
                    congregation = cong?.copy(
                        lastReminderStr = dt.format(DateTimeFormatter.ISO_INSTANT)
                    )
                )
            )
        }
    }

    /**
     * Stored alarms, settings, cache and auth state are cleared first. The flows are reset last,
     * so observers see a null session only after storage is gone.
     */
    override fun signOut() {
        // Clear alarms
        alarmManagerRepo.clearReminders()

        // Clear settings
        globalSettingsRepo.clearSettings()

        // Clear cache
        cacheRepo.clearAllCache()
        authRepo.updateAuthState(AuthState.Unauthenticated)

        // Clear session state
        clearSessionDataErrors()
        clearAuthExpired()
        sessionDataMutableState.value = null
    }

    /**
     * Uses the whoami and key given by the caller instead of the cache or a fetch. After the
     * session is set, it also saves the messaging token.
     */
    override fun getSessionData(whoami: Whoami, key: Key?): Flow<AsyncWork<SessionData>> {
        return asyncOpFlowOnIO(dispatcher) {
            val newSessionData = newSessionData(whoami, key)
            sessionDataMutableState.value = newSessionData
            firebaseMessagingService.saveCurrentToken()
            newSessionData
        }
    }

    /**
     * A 401 sets the expired flag. Non-server errors are recorded as they are. Server errors other
     * than 404 are logged with their code and body and recorded as a generic exception. A 404
     * reaches only the error flow, which every case updates.
     */
    private fun handleWhoamiException(t: Throwable) {
        Timber.e(t, "Failed to retrieve whoami")
        if (t is ServerResponseException) {
            if (t.httpCode == HttpStatusCode.Unauthorized.value) {
                authExpiredState.update { true }
            }
        }

        if (t !is ServerResponseException) {
            firebaseCrashlyticsService.recordException(t)
        } else {
            if (t.httpCode != HttpStatusCode.NotFound.value) {
                val errorMessage = "link error response: code=%d body=%s".format(
                    Locale.US,
                    t.httpCode,
                    t.responseErrorBody ?: "[null]"
                )
                firebaseCrashlyticsService.log(errorMessage)
                firebaseCrashlyticsService.recordException(HGCrashlyticsException("whoami error"))
            }
        }

        sessionDataException.update { t }
    }

    /**
     * Must run where suspending network calls are allowed; it writes to the secure store, cache,
     * global settings and HGGlobals before returning.
     */
    private suspend fun newSessionData(whoami: Whoami, e2eKey: Key?): SessionData {

        // With a key, it stores the key and refetches whoami. A null fetch result falls back to
        // the whoami passed in.
        val upToDateWhoami = if (e2eKey != null) {
            secureRepo.updateE2eKey(e2eKey)

            // Refetch whoami now that the e2e key is stored
            client.getWhoami() ?: whoami
        } else whoami

        // Permissions are read from the whoami passed in, not from the refetched one. Without
        // either view permission the list is empty.
        val allUsers: List<User> = buildList {
            // Only return users if the session provides view access to them.
            if (
                whoami.permissions.contains(PermissionType.ViewUsers) ||
                whoami.permissions.contains(PermissionType.ViewUsersMinimal)
            ) {
                // The congregation uses E2E but no key is available
                val isInvalid = e2eKey == null && secureRepo.e2eKeyValue == null
                        && whoami.congregation?.e2eKey != null

                // Cached users take precedence. A fetched list is written to the cache through
                // this, the list under construction.
                val cachedUsers = cacheRepo.users
                if (cachedUsers != null) {
                    addAll(cachedUsers)
                } else if (!isInvalid) {
                    addAll(client.getUsers().users)
                    cacheRepo.updateUsers(this)
                }
            }
        }

        val cong = upToDateWhoami.congregation

        // Locale "hu" gives Hungarian whatever the country's format, and "pt" gives First.
        // Otherwise the country's format is used, or Last when the congregation, country or format
        // is missing.
        val nameFormat = when {
            cong?.locale?.code == "hu" -> NameFormat.Hungarian
            cong?.locale?.code == "pt" -> NameFormat.First
            else -> cong?.country?.nameFormat ?: NameFormat.Last
        }
        secureRepo.updateNameFormat(nameFormat)

        // Caching the refreshed whoami lets a later refreshWhoami(false) build from it.
        cacheRepo.updateWhoami(upToDateWhoami)

        cong?.let { congregation ->
            cacheRepo.updateEvents(congregation.id, upToDateWhoami.events)
            globalSettingsRepo.myCong = congregation
        }

        // The settings are nullable; == true turns null into false for each flag.
        HGGlobals.territorySortByLocality =
            upToDateWhoami.settings.territory.sortByLocality == true

        HGGlobals.labelAsPreferredName =
            upToDateWhoami.settings.labelAsPreferredName == true

        HGGlobals.territoryAddressEmphasizeName =
            upToDateWhoami.settings.territory.emphasizeAddressNames == true

        HGGlobals.addressVisits =
            upToDateWhoami.settings.territory.addressVisits == true

        // Based on the congregation's key, not on whether this device holds one.
        HGGlobals.isE2E = cong?.e2eKey != null

        return createSessionData(
            upToDateWhoami,
            allUsers
        )
    }

    private fun createSessionData(
        whoami: Whoami,
        allUsers: List<User>
    ): SessionData {
        // The whoami kept in SessionData carries a delegate list that includes the user.
        val allDelegates = addUserAsDelegateUser(whoami)
        return SessionData(
            whoami = allDelegates,
            user = whoami.user,
            allUsers = allUsers
        )
    }

    /**
     * Adds the user only if no delegate has the same id. For example, delegates [A, B] with user C
     * become [A, B, C]; with user A the list is unchanged.
     */
    private fun addUserAsDelegateUser(whoami: Whoami): Whoami {
        var update = whoami.delegateUsers.toMutableList()
        if (update.none { it.id == whoami.user.id }) {
            update.add(whoami.user.toDelegateUser())
        }
        return whoami.copy(delegateUsers = update)
    }
}
