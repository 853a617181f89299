/*
 * Renders one report row in a lazy list. The invoke operator looks up the report by index and
 * pairs it with its user from the UI state. It then wraps the row in a swipe-to-dismiss box that
 * can only be swiped from end to start. The shared resetDismiss and confirmDelete states go to the
 * helper builders, which ties the swipe to a delete confirmation.
 */
package com.weldato.hourglasstime.ui.congregation.reports

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import com.weldato.hourglasstime.models.Report

class ReportItemContent(
    private val items: List<Report>,
    private val uiState: AuxiliaryPioneerReportViewModel.UIState,
    private val resetDismiss: MutableState<Boolean>,
    private val deleteDisabled: (Report) -> Boolean,
    private val deleteFutureAP: (Report) -> Unit,
    private val confirmDelete: MutableState<Report?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val apReport = items[index]
        // This is a map lookup by the report's user id, so it yields null when the UI state holds
        // no such user, and that null is passed on to reportContent.
        val apUser = uiState.users[apReport.user.id]
        val hours = apReport.hours ?: 0
        // A missing hours value counts as 0, so this can be negative: null hours with a quota of
        // 40 gives 0 - 40 = -40.
        val overHours = hours - uiState.hourQuota
        val density = LocalDensity.current
        // A swipe has to travel 200dp before the item is dismissed.
        val swipeThresholdPx = with(density) { 200.dp.toPx() }
        // The total swipe distance passed in is ignored, so the threshold stays 200dp whatever the
        // row width.
        val positionalThreshold: (Float) -> Float = { swipeThresholdPx }
        val dismissState = rememberSwipeToDismissBoxState(
            positionalThreshold = positionalThreshold,
        )
        // resetDismiss.value is the effect key, so the block from resetDismissEffect is cancelled
        // and relaunched whenever that flag changes.
        LaunchedEffect(
            resetDismiss.value,
            resetDismissEffect(dismissState = dismissState, resetDismiss = resetDismiss, item = apReport),
        )
        SwipeToDismissBox(
            state = dismissState,
            backgroundContent = swipeBackground(dismissState = dismissState),
            enableDismissFromStartToEnd = false,
            enableDismissFromEndToStart = !deleteDisabled(apReport),
            onDismiss = confirmDeleteAction(
                deleteFutureAP = deleteFutureAP,
                item = apReport,
                confirmDelete = confirmDelete,
                resetDismiss = resetDismiss,
            ),
        ) {
            // reportContent returns a composable lambda, which is called at once inside the box.
            reportContent(
                apUser = apUser,
                apReport = apReport,
                overHours = overHours,
            )()
        }
    }
}
