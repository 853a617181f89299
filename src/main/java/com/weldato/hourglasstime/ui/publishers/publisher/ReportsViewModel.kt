/*
 * Keeps one user's report list for the screen. refreshUserReports collects the repository's status
 * flow for the injected userId and folds each emitted AsyncWork into an immutable UIState
 * published through uiState. Failures also reach onError with their message.
 */
package com.weldato.hourglasstime.ui.publishers.publisher

import androidx.lifecycle.viewModelScope

import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.Report
import com.weldato.hourglasstime.repository.UserRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.utils.successValue
import com.weldato.hourglasstime.ui.utils.onEachFailure

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.java.KoinJavaComponent

@KoinViewModel
class ReportsViewModel(@InjectedParam private val userId: Int) : AuthenticatedViewModel() {
    /**
     * Resolved from Koin on first use, not at construction.
     */
    private val repository: UserRepository by KoinJavaComponent.inject(UserRepository::class.java)

    data class UIState(
        val reportsStatus: AsyncWork<List<Report>>? = null,
        val lastUpdatedReport: Int? = null
    ) {
        fun onUserReportsStatus(userReportsStatus: AsyncWork<List<Report>>) =
            copy(reportsStatus = userReportsStatus)

        // Lazy values are computed once per instance, which holds because every status change
        // makes a new copy; with no status yet this is false.
        val isLoading by lazy { reportsStatus?.isInFlight == true }

        // Empty until a successful status arrives.
        val reports by lazy { reportsStatus?.successValue ?: emptyList() }
    }

    private val _uiState = MutableStateFlow(UIState())

    internal val uiState by lazy { _uiState.asStateFlow() }

    /**
     * force is passed straight to getReports.
     */
    fun refreshUserReports(force: Boolean = false) {
        viewModelScope.launch {
            repository.getReports(userId, force)
                .onEach { status ->
                    _uiState.update {
                        // The copy keeps lastUpdatedReport as it was.
                        it.onUserReportsStatus(status)
                    }
                }
                .onEachFailure { onError("Error: ${it.message}") }
                .launchIn(viewModelScope)
        }
    }
}
