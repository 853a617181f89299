/*
 * Loads the authenticated user's regular pioneer summaries once a session exists and exposes the
 * result as Compose state. The init block hands refreshSummary to onSessionCreated. refreshSummary
 * collects the repository flow and maps each AsyncWork emission onto a new copy of the UI state,
 * and sends failures to onError. Each update goes through copy, so fields an emission does not
 * touch keep their earlier values.
 */
package com.weldato.hourglasstime.ui.congregation.reports

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope

import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.RegularPioneerSummary
import com.weldato.hourglasstime.repository.ReportsRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel

import kotlinx.coroutines.launch

import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

@KoinViewModel
class MyRegularPioneerReportsViewModel : AuthenticatedViewModel() {

    /**
     * selectedSummary defaults to null, which the screen reads as having no report to show.
     */
    data class MyRegularPioneerReportsUIState(
        val loading: Boolean,
        val userName: String?,
        val selectedSummary: RegularPioneerSummary? = null
    )

    var uiState by mutableStateOf(MyRegularPioneerReportsUIState(loading = true, userName = null))
        private set

    private val repository: ReportsRepository by KoinJavaComponent.inject(ReportsRepository::class.java)

    init {
        onSessionCreated {
            refreshSummary()
        }
    }

    private fun refreshSummary() {
        // The user is captured before launching, so every emission in this collection is tied to
        // that user's id and display name.
        val authenticatedUser = currentSessionData.authenticatedUser

        viewModelScope.launch {
            repository.getRegularPioneerSummary(authenticatedUser.id).collect {
                when (it) {
                    is AsyncWork.InProgress -> {
                        uiState = uiState.copy(
                            loading = true,
                            userName = authenticatedUser.displayName
                        )
                    }
                    is AsyncWork.Successful -> {
                        // Only the first summary is shown
                        uiState = uiState.copy(
                            loading = false,
                            selectedSummary = if(it.successValue.isEmpty()) {
                                null
                            }else {
                                // For example, a list of three summaries shows only index 0, and
                                // an empty list yields null.
                                it.successValue[0]
                            }
                        )
                    }
                    is AsyncWork.Failure -> {
                        // selectedSummary is left unchanged, so a summary from an earlier
                        // successful emission stays on screen next to the error.
                        uiState = uiState.copy(
                            loading = false
                        )
                        onError("Error: ${it.throwable.message}")
                    }
                }
            }
        }
    }

}
