/*
 * Reports a successful schedule request by passing uiState.onScheduleSuccess(request) to the
 * update callback.
 */
package com.weldato.hourglasstime.ui.smpw

internal suspend fun scheduleSuccessUpdate(
    onUpdateUiState: (SmpwUiState) -> Unit,
    uiState: SmpwUiState.Ready.MySchedule,
    request: SmpwUiState.Ready.MySchedule.ScheduleRequest
) = onUpdateUiState(
    uiState.onScheduleSuccess(request)
)
