/*
 * Holds one screen state for a user's reports and drives the fetching and saving of those reports
 * from changes to that state. The state starts with the user id and an incoming report. Once
 * session data exists, the selected user and whoami are filled in. Two collectors then watch the
 * state: one fetches reports when the user and whoami are set and no refresh state exists, and the
 * other saves a report when a save request has no save state yet. The UI writes whole states back,
 * and clearing a state to null makes its collector run again.
 */
package com.weldato.hourglasstime.ui.fsreports

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.HGCrashlyticsException
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.models.Pioneer
import com.weldato.hourglasstime.models.Report
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.models.UserStatus
import com.weldato.hourglasstime.models.Whoami
import com.weldato.hourglasstime.repository.UserRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.PermissionsState
import com.weldato.hourglasstime.ui.fsreports.model.IncomingReport
import com.weldato.hourglasstime.ui.utils.isEditable
import com.weldato.hourglasstime.ui.utils.onEachFailure
import com.weldato.hourglasstime.ui.utils.toErrorValidationFields
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.java.KoinJavaComponent

/** View model used to handle [Report]s for a given [User] */
@KoinViewModel
class ReportsForUserViewModel(
    @InjectedParam userId: Int,
    @InjectedParam incomingReport: IncomingReport,
) : AuthenticatedViewModel() {
    /**
     * Resolved from Koin on first access, not at construction.
     */
    private val repository: UserRepository by KoinJavaComponent.inject(UserRepository::class.java)

    private val _uiState: MutableStateFlow<ReportListUIState> =
        MutableStateFlow(ReportListUIState(userId, incomingReport = incomingReport))
    internal val uiState: StateFlow<ReportListUIState> by lazy {
        _uiState.asStateFlow()
    }

    init {
        // Picks the selected user from session data. An id of 0 or the authenticated user's own id
        // selects the authenticated user. Any other id selects the matching allowed user, or null
        // if none matches, which keeps the refresh collector idle.
        onSessionCreated {
            //set the selected user and the whoami in the local state
            val user: User? = if (userId == 0 || userId == currentSessionData.authenticatedUser.id) {
                currentSessionData.authenticatedUser
            } else {
                currentSessionData.allowedUsers.firstOrNull { it.id == userId }
            }
            _uiState.update {
                it.copy(selectedUser = user, whoami = currentSessionData.whoami)
            }
        }

        // Both collectors start here but filter on the state, so neither does work until its
        // conditions hold.
        listenForRefreshReports()
        listenForSaveReport()
    }

    /** Called when the compose UI state changes */
    fun onUiStateChanges(uiState: ReportListUIState) {
        // The new value replaces the whole state, and both collectors react to it like to any
        // other change.
        _uiState.value = uiState
    }

    /** Listens for changes to the UI State to asynchronously refresh the reports from the server */
    private fun listenForRefreshReports() {
        // Each emitted status sets refreshReportsState to non-null, so later state changes do not
        // fetch again until onRetryRefreshReports clears it. flatMapLatest cancels a running fetch
        // when another qualifying state arrives.
        uiState
            .filter { it.whoami != null && it.selectedUser != null }
            .filter { it.refreshReportsState == null }
            .flatMapLatest {
                val user = it.selectedUser
                // The filter above already excludes a null user, and this check gives the compiler
                // a non-null user.
                if (user == null) {
                    val msg = "Is an UI error or the user is not set in the session data?"
                    val error = Exception(msg)
                    throw error
                }

                // Every AsyncWork status from the fetch, such as loading, success or failure, is
                // merged into the state through onRefreshReportsStatus.
                repository
                    .getReports(user.id)
                    .onEach { state -> _uiState.update { it.onRefreshReportsStatus(state) } }
                    .onEachFailure { recordException(it) }
            }.launchIn(viewModelScope)
    }

    /** Listens for changes to the UI State to process a save report request */
    private fun listenForSaveReport() {
        // Each status is stored back on the request, which makes saveState non-null and stops the
        // same request from saving twice. SaveReportRequest.onRetry clears it to save again.
        uiState
            .mapNotNull { it.saveReportRequest }
            .filter { it.saveState == null }
            .flatMapLatest { request ->
                repository
                    .saveReport(request.report)
                    .onEach { state ->
                        _uiState.update { it.onSaveReportRequest(request.onSaveReportStatus(state)) }
                    }.onEachFailure { t ->
                        val validations = t.toErrorValidationFields()
                        // Failures that map to validation fields are left for the UI to show, and
                        // only the rest are recorded.
                        if (validations.isEmpty()) {
                            recordException(HGCrashlyticsException("onSaveReport: ${t.message}"))
                        }
                    }
            }.launchIn(viewModelScope)
    }

    /** Defines the internal state needed to render the state on compose */
    data class ReportListUIState(
        val userId: Int,
        val selectedUser: User? = null,
        val selectedReport: Report? = null,
        val incomingReport: IncomingReport,
        val whoami: Whoami? = null,
        val refreshReportsState: AsyncWork<List<Report>>? = null,
        val saveReportRequest: SaveReportRequest? = null,
    ) : PermissionsState() {
        /** Whether to display the entire Pioneer section in screen */
        val showPioneer: Boolean by lazy {
            val user = selectedUser
            val report = selectedReport
            // For example, a Baptized user with the update permission and an unsubmitted report
            // without pioneer shows the section. A submitted report shows it only if it already
            // has a pioneer value.
            hasUpdateReportsPermission &&
                user?.status != null &&
                user.status != UserStatus.StudentOnly &&
                user.status != UserStatus.Unbaptized &&
                user.status != UserStatus.Visitor &&
                report != null &&
                (report.pioneer != null || !report.isSubmitted)
        }

        /** Whether the auxiliary pioneer status of the selected report can be toggled */
        val canTogglePioneer: Boolean by lazy {
            val report = selectedReport
            // Allowed only while the report has no submittedYearMonth, the user is Baptized or
            // ContinuousAuxiliary, and the report is not already Regular or Special.
            hasUpdateReportsPermission &&
                report != null &&
                report.submittedYearMonth == null &&
                reportUserCanAP &&
                (report.pioneer == null || report.pioneer == Pioneer.Auxiliary)
        }

        /** Whether to show the credit hours of a regular or special pioneer report */
        val showCredits: Boolean by lazy {
            // Credits show for Regular or Special reports unless the settings disable credit
            // hours. Viewers with UpdateReports see them even when that setting is on.
            whoami != null &&
                (selectedReport?.pioneer == Pioneer.Regular || selectedReport?.pioneer == Pioneer.Special) &&
                (!whoami.settings.disableCreditHours || whoami.permissions.contains(PermissionType.UpdateReports))
        }

        private val isAuthenticatedUser: Boolean by lazy {
            // Uses the same rule as init, where 0 stands for the authenticated user.
            userId == 0 || whoami?.user?.id == userId
        }

        /**
         * Falls back to an empty list while whoami is not loaded.
         */
        override val permissions: List<PermissionType> by lazy { whoami?.permissions ?: emptyList() }

        val isEditable: Boolean by lazy {
            // Also false while whoami or the selected report is missing. Otherwise it passes the
            // selected user's group id to the shared isEditable check.
            whoami != null && selectedReport != null && selectedReport.isEditable(whoami, selectedUser?.groupId)
        }

        val reportUserCanAP: Boolean by lazy {
            selectedUser?.status == UserStatus.Baptized || selectedUser?.status == UserStatus.ContinuousAuxiliary
        }

        /**
         * Values of 60 and above round down to whole hours, so 135 becomes 120. Smaller values are
         * kept only if they are 0, 1, 15, 30 or 45, so 20 becomes null.
         */
        private fun cleanMinutes(minutes: Int?): Int? = minutes?.let {
            if (it >= 60) {
                it / 60 * 60
            } else {
                it.takeIf { it in setOf(0, 1, 15, 30, 45) }
            }
        }

        /** Called when refresh reports async state changes */
        fun onRefreshReportsStatus(state: AsyncWork<List<Report>>): ReportListUIState {
            // Non-success states keep the current selection. On success the selection becomes the
            // report with the incoming month and year, or null if none has them.
            var newSelectedReport = selectedReport
            if (state is AsyncWork.Successful) {
                newSelectedReport = state.successValue.find {
                    it.month == incomingReport.month &&
                        it.year == incomingReport.year
                }
                // Only the user's own report takes the incoming values. A non-null incoming field
                // wins, but its minutes pass through cleanMinutes, so an incoming 20 sets minutes
                // to null rather than keeping the stored value.
                if (isAuthenticatedUser && newSelectedReport != null) {
                    newSelectedReport = newSelectedReport.copy(
                        placements = incomingReport.placements ?: newSelectedReport.placements,
                        minutes = if (incomingReport.minutes != null) cleanMinutes(incomingReport.minutes) else newSelectedReport.minutes,
                        videoShowings = incomingReport.videoshowings ?: newSelectedReport.videoShowings,
                        returnVisits = incomingReport.returnvisits ?: newSelectedReport.returnVisits,
                        studies = incomingReport.studies ?: newSelectedReport.studies,
                        remarks = incomingReport.remarks ?: newSelectedReport.remarks,
                    )
                }
            }
            // refreshReportsState is always non-null here, which stops the refresh collector until
            // a retry.
            return copy(
                selectedReport = newSelectedReport,
                refreshReportsState = state,
            )
        }

        /** Retries the async step of refersh reports by erasing the current state */
        fun onRetryRefreshReports() = copy(refreshReportsState = null)

        /** Called when the selected report changes in UI */
        fun onSelectedReportChanges(report: Report) = copy(selectedReport = report)

        /**
         * A request whose saveState is null starts a new save in listenForSaveReport.
         */
        fun onSaveReportRequest(request: SaveReportRequest) = copy(saveReportRequest = request)

        data class SaveReportRequest(
            val report: Report,
            val saveState: AsyncWork<Report>?,
        ) {
            // Each new status is stored here, and saveState stays non-null from the first status
            // on.
            fun onSaveReportStatus(state: AsyncWork<Report>) = copy(saveState = state)

            // Clearing saveState makes the save collector submit the same report again.
            fun onRetry() = copy(saveState = null)
        }
    }
}
