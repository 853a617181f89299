/*
 * Drives the auxiliary pioneer report screen for one selected month. When a session is created it
 * stores the congregation's users keyed by id, then loads that month's summary from the reports
 * repository; everything is exposed through one immutable UIState flow. Adding or deleting a
 * future entry goes through the repository and, on success, patches the cached summary locally
 * instead of reloading it. Selecting a month reloads the summary and cancels any load still
 * running, and each successful load resets the hour quota from the summary's month.
 */
package com.weldato.hourglasstime.ui.congregation.reports

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.APSummary
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.FutureAP
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.models.Report
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.models.UserId
import com.weldato.hourglasstime.models.UserStatus
import com.weldato.hourglasstime.repository.ReportsRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.utils.containsFuzzy
import java.time.Month
import java.time.YearMonth
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

@KoinViewModel
class AuxiliaryPioneerReportViewModel : AuthenticatedViewModel() {
    /**
     * Stays false until the session callback reads the permissions, so deleteDisabled returns true
     * for every report before then.
     */
    private var canUpdateReports = false
    private val repository: ReportsRepository by KoinJavaComponent.inject(ReportsRepository::class.java)

    data class UIState(
        val loading: Boolean = true,
        val summary: APSummary? = null,
        val users: Map<Int, User> = mapOf(),
        val hourQuota: Int = 30,
        val selectedMonth: YearMonth = YearMonth.now(),
        val bottomSheetSearchText: String? = null
    ) {
        // Evaluated at most once per UIState instance, and each copy starts fresh. It keeps only
        // summary months no earlier than six months before the current month, and is empty when
        // there is no summary.
        val otherMonths: List<YearMonth> by lazy {
            val sixMonthsAgo = YearMonth.now().minusMonths(6L)
            summary?.otherMonths?.filter {
                it >= sixMonthsAgo
            } ?: listOf()
        }

        // Candidates for adding are users who have no report in the current summary and whose
        // status is Baptized or ContinuousAuxiliary. A null or blank search text keeps all of
        // them; otherwise the display name must fuzzily contain the text in the default locale.
        // The result uses User's natural order.
        fun selectableUsers(searchText: String?): List<User> {
            val hasReport = summary?.reports?.map { report -> report.user.id }?.toSet() ?: setOf()
            val defaultLocale = Locale.getDefault()
            return users.values.filter { user ->
                !hasReport.contains(user.id) && (user.status == UserStatus.Baptized || user.status == UserStatus.ContinuousAuxiliary)
            }.filter { user ->
                if (!searchText.isNullOrBlank()) {
                    user.displayName.containsFuzzy(
                        searchText,
                        defaultLocale
                    )
                } else {
                    true
                }
            }.sorted()
        }
    }

    /**
     * Lazy because _uiState is declared after this property, and a plain initializer would run
     * before _uiState is assigned.
     */
    internal val uiState: StateFlow<UIState> by lazy { _uiState.asStateFlow() }
    internal val _uiState = MutableStateFlow(UIState())

    init {
        // Users are stored before getSummary runs so that sortReports can look them up when the
        // first result arrives.
        onSessionCreated {
            canUpdateReports = currentSessionData.permissions.contains(PermissionType.UpdateReports)
            _uiState.update {
                it.copy(
                    users = currentSessionData.congregationUsers.associateBy { user -> user.id }
                )
            }
            getSummary()
        }
    }

    fun setBottomSheetSearchText(text: String) {
        _uiState.update { uiState ->
            uiState.copy(
                bottomSheetSearchText = text
            )
        }
    }

    /**
     * The previous summary stays visible until the repository emits, and InProgress sets loading.
     */
    fun onSelectMonth(month: YearMonth) {
        _uiState.update { uiState ->
            uiState.copy(
                selectedMonth = month
            )
        }
        getSummary()
    }

    /**
     * Holds only until the next successful getSummary, which overwrites the quota.
     */
    fun onSelectQuota(quota: Int) {
        _uiState.update { uiState ->
            uiState.copy(
                hourQuota = quota
            )
        }
    }

    /**
     * Deletion is allowed only for a user with the permission, on a report with no submitted month
     * and an id of zero or less, whose user is not ContinuousAuxiliary. If any of these conditions
     * fails, this returns true.
     */
    fun deleteDisabled(report: Report): Boolean =
        !canUpdateReports ||
                (report.submittedYearMonth != null || report.id > 0) ||
                _uiState.value.users[report.user.id]?.status == UserStatus.ContinuousAuxiliary

    /**
     * Orders reports by their users' natural order. A report whose user is missing from the users
     * map compares equal to every other report.
     */
    private fun APSummary.sortReports(): APSummary =
        copy(
            reports = reports.sortedWith { a, b ->
                val userA = _uiState.value.users[a.user.id]
                val userB = _uiState.value.users[b.user.id]
                if (userA != null && userB != null) {
                    userA.compareTo(userB)
                } else {
                    0
                }
            }
        )

    /**
     * The month and year are read when the call is made, so switching months while the request
     * runs still targets the original month.
     */
    fun addFutureAP(userId: Int) {
        val futureAP = FutureAP(
            userId = userId,
            month = _uiState.value.selectedMonth.monthValue,
            year = _uiState.value.selectedMonth.year
        )
        viewModelScope.launch {
            repository.addFutureAP(futureAP).collect { work ->
                when (work) {
                    is AsyncWork.InProgress -> Unit
                    is AsyncWork.Failure -> onError("Error: ${work.throwable.message}")
                    is AsyncWork.Successful -> {
                        errorMessage = null
                        // Add the report to the current summary
                        val addedReport = Report(UserId(futureAP.userId), futureAP.month, futureAP.year)
                        // If no summary is loaded yet, the success changes nothing on screen.
                        // Otherwise the locally built report is appended and the list is sorted
                        // again.
                        _uiState.value.summary?.let { summary ->
                            val newSummary = summary.copy(reports = summary.reports + addedReport)
                            _uiState.update { it.copy(summary = newSummary.sortReports()) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Like addFutureAP, this targets the month selected when the call is made.
     */
    fun deleteFutureAP(userId: Int) {
        val futureAP = FutureAP(
            userId = userId,
            month = _uiState.value.selectedMonth.monthValue,
            year = _uiState.value.selectedMonth.year
        )
        viewModelScope.launch {
            repository.deleteFutureAP(futureAP).collect { work ->
                when (work) {
                    is AsyncWork.InProgress -> Unit
                    is AsyncWork.Failure -> onError("Error: ${work.throwable.message}")
                    is AsyncWork.Successful -> {
                        errorMessage = null
                        // Delete the report from the current summary
                        _uiState.value.summary?.let { summary ->
                            val newSummary = summary.copy(reports = summary.reports.filter { it.user.id != userId })
                            _uiState.update { it.copy(summary = newSummary) }
                        }
                    }
                }
            }
        }
    }

    private var summaryJob: Job? = null

    fun getSummary() {
        // Cancelling the previous load stops an earlier month's late result from overwriting the
        // newly selected month.
        summaryJob?.cancel()
        summaryJob = viewModelScope.launch {
            repository.getAuxPioneerSummary(_uiState.value.selectedMonth).collect { work ->
                when (work) {
                    is AsyncWork.InProgress -> _uiState.update { it.copy(loading = true) }
                    is AsyncWork.Failure -> {
                        _uiState.update { it.copy(loading = false) }
                        onError("Error: ${work.throwable.message}")
                    }

                    is AsyncWork.Successful -> {
                        errorMessage = null
                        val summary = work.successValue.sortReports()
                        // March and April use a reduced hour quota
                        val isSpecialMonth = setOf(Month.MARCH, Month.APRIL).contains(summary.month.month)
                        _uiState.update {
                            it.copy(
                                loading = false,
                                summary = summary,
                                hourQuota = if (isSpecialMonth) 15 else 30
                            )
                        }
                    }
                }
            }
        }
    }
}
