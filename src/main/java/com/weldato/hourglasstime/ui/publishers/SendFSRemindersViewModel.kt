/*
 * Asks the server to send FS reminders, then polls the resulting job until it finishes, publishing
 * progress through a single UIState flow. sendReminders collects the repository flow and stores
 * the returned job as currentJob. pollJob repeatedly fetches that job by id, and
 * processJobResponse decodes its result and records the send time in the session. Both share
 * inFlightTask, so pollJob will not start while another collection is registered. sendReminders
 * must run first, because polling requests nothing until currentJob is set.
 */
package com.weldato.hourglasstime.ui.publishers

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.core.network.api.HourglassApi
import com.weldato.hourglasstime.models.HGJob
import com.weldato.hourglasstime.models.HGJobReminderResult
import com.weldato.hourglasstime.models.HGJobStatus
import com.weldato.hourglasstime.repository.JobRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.utils.jsonSerializerLenient
import com.weldato.hourglasstime.ui.utils.onEachFailure
import com.weldato.hourglasstime.ui.utils.onEachSuccess
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent
import timber.log.Timber

@KoinViewModel
class SendFSRemindersViewModel : AuthenticatedViewModel() {
    /**
     * Holds the running collection; pollJob only starts while this is null.
     */
    private var inFlightTask: Job? = null
    private val repository by KoinJavaComponent.inject<JobRepository>(JobRepository::class.java)
    private val client by KoinJavaComponent.inject<HourglassApi>(HourglassApi::class.java)

    data class UIState(
        val lastReminders: ZonedDateTime? = null,
        val loading: Boolean = false,
        val sendSuccess: Boolean = false,
        val reminderResult: HGJobReminderResult? = null,
        val errorSending: Boolean = false,
        val currentJob: HGJob? = null,
    )
    /**
     * Lazy because _uiState is declared below and is not yet initialized when earlier property
     * initializers run.
     */
    internal val uiState by lazy { _uiState.asStateFlow() }
    private val _uiState = MutableStateFlow(UIState())

    init {
        // Once a session exists, seeds the screen with the last stored send time.
        onSessionCreated {
            _uiState.update { currentState ->
                currentState.copy(
                    lastReminders = currentSessionData.fsRemindersLastSent
                )
            }
        }
    }

    private fun updateFSRemindersLastSent() {
        sessionRepo.updateLastFSReminder(ZonedDateTime.now(ZoneId.of(ZoneOffset.UTC.toString())))
    }

    fun cancelInFlight() {
        inFlightTask?.cancel()
        inFlightTask = null
        // The spinner is cleared here because a cancelled collection will not reach its own state
        // updates.
        _uiState.update { currentState -> currentState.copy(loading = false) }
    }

    fun sendReminders() {
        // Clears any earlier failure so it does not show during the new attempt.
        _uiState.update { currentState -> currentState.copy(loading = true, errorSending = false) }
        this.inFlightTask = repository
            .sendFSReminders()
            .onEachSuccess(
                handleSuccess = {
                    this.inFlightTask = null
                    _uiState.update {
                        currentState -> currentState.copy(currentJob = it)
                    }
                },
            ).onEachFailure(
                handleThrowable = {
                    _uiState.update { currentState ->
                        currentState.copy(loading = false, errorSending = true)
                    }
                },
            ).onCompletion { this@SendFSRemindersViewModel.inFlightTask = null }
            .launchIn(viewModelScope)
    }

    /**
     * Returns true only when the status is Success and the result decodes. A Success with a null
     * or undecodable result still sets sendSuccess, because the null assertion throws inside
     * runCatching, but it returns false, so polling continues.
     */
    private fun processJobResponse(resp: HGJob): Boolean {
        if (resp.status != HGJobStatus.Success) return false

        val reminderResult = runCatching {
            jsonSerializerLenient.decodeFromString<HGJobReminderResult>(resp.result!!)
        }.getOrNull()

        _uiState.update { currentState ->
            currentState.copy(
                loading = false,
                sendSuccess = true,
                reminderResult = reminderResult,
                errorSending = false,
            )
        }

        // Only a decoded result updates the session's last-sent time.
        return if (reminderResult != null) {
            updateFSRemindersLastSent()
            true
        } else {
            false
        }
    }

    fun pollJob() {
        if (this.inFlightTask != null) {
            Timber.w("pollJob called but we have an inFlightTask")
            return
        }

        // Shared with the loop so a successful poll ends it.
        var success = false

        this.inFlightTask = flow<Boolean> {
            // Waits 2.5 s before the first poll, giving the job time to start.
            delay(2500)
            // Poll the current job until it succeeds or the timeout elapses
            withTimeoutOrNull(1 * 60 * 1000) {
                while (isActive && !success) {
                    // With no currentJob nothing is requested, and the loop just sleeps until the
                    // timeout.
                    this@SendFSRemindersViewModel._uiState.value.currentJob?.let {
                        try {
                            val jobResponse = client.getJob(it.id)
                            success = processJobResponse(jobResponse)
                            emit(success)
                        } catch (ex: Throwable) {
                            emit(false)
                            Timber.e(ex)
                        }
                    }
                    delay(2000)
                }
            }

            // After a timeout, an error is shown only if no Success status was ever seen.
            if (!this@SendFSRemindersViewModel._uiState.value.sendSuccess) {
                _uiState.update { currentState ->
                    currentState.copy(
                        loading = false,
                        sendSuccess = false,
                        reminderResult = null,
                        errorSending = true,
                    )
                }
            }
        }.launchIn(viewModelScope)
    }
}
