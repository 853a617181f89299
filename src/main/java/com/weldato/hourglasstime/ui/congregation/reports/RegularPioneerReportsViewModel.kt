/*
 * Holds the state for a screen that lists regular pioneer report summaries and can mark one as
 * selected. Once a session exists, it collects the repository's summary stream. Each successful
 * result is matched to names from the session's congregation users and sorted by name, while a
 * failure clears loading and is passed to onError.
 */
package com.weldato.hourglasstime.ui.congregation.reports

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.repository.ReportsRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.congregation.reports.models.RegularPioneerReportSummary
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

@KoinViewModel
class RegularPioneerReportsViewModel: AuthenticatedViewModel() {

    private val repository: ReportsRepository by KoinJavaComponent.inject(ReportsRepository::class.java)

    data class RegularPioneerReportsUIState(
        val loading: Boolean,
        val regularPioneerReportSummaries: List<RegularPioneerReportSummary> = listOf(),
        val selectedRegularPioneerReportSummary: RegularPioneerReportSummary? = null
    )

    /**
     * Starts with loading set to true, so the screen shows progress before the session callback
     * has run and any data has arrived.
     */
    var uiState by mutableStateOf(RegularPioneerReportsUIState(loading = true))
        private set

    init {
        // The refresh waits for the session because the mapping step reads
        // currentSessionData.congregationUsers.
        onSessionCreated {
            refreshSummaries()
        }
    }

    fun onSelectSummary(summary: RegularPioneerReportSummary?){
        // copy leaves the list and the loading flag unchanged. Passing null clears the selection.
        uiState = uiState.copy(
            selectedRegularPioneerReportSummary = summary
        )
    }

    private fun refreshSummaries(){
        viewModelScope.launch{
            // Every emission replaces uiState. InProgress sets loading but keeps the previous
            // list, and the selection is kept through every emission.
            repository.getRegularPioneerSummary().collect{
                when(it){
                    is AsyncWork.Failure -> {
                        uiState = uiState.copy(loading = false)
                        // The list from an earlier success stays in place, and only the loading
                        // flag changes before the error is reported.
                        onError("Error: ${it.throwable.message}")
                    }
                    is AsyncWork.InProgress -> uiState = uiState.copy(loading = true)
                    is AsyncWork.Successful -> {
                        // A summary whose userId matches no congregation user is named "?".
                        // Because sortedBy compares strings, "?" sorts ahead of names that start
                        // with a letter.
                        uiState = uiState.copy(
                            loading = false,
                            regularPioneerReportSummaries = it.successValue.map { summary ->
                                RegularPioneerReportSummary(
                                    regularPioneerName = currentSessionData.congregationUsers
                                        .firstOrNull { user -> user.id == summary.userId }
                                        ?.displayName ?: "?",
                                    regularPioneerSummary = summary
                                )
                            }.sortedBy { r -> r.regularPioneerName }
                        )
                    }
                }
            }
        }
    }

}
