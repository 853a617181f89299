/*
 * Builds the lazy-list items of the personal schedule screen: an optional expandable shift-finder
 * section, then one item per day from the grouped shifts. A single MutableState<String?> is shared
 * by every item; the shift finder writes its key there or null, so it holds at most one expanded
 * key. getPhoneDigits turns a phone string into dialable characters.
 */
package com.weldato.hourglasstime.ui.smpw

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.SmpwLocation
import com.weldato.hourglasstime.models.SmpwSchedule
import com.weldato.hourglasstime.ui.common.ExpandableSection
import java.time.LocalDate

// =============================================================================================
// SCHEDULE LIST CONTENT
// =============================================================================================

// Shift finder section (only while zones are open for scheduling), then one item per day.
internal fun LazyListScope.scheduleLazyContent(
    schedule: SmpwUiState.Ready.MySchedule,
    shiftsByDay: Map<LocalDate, List<SmpwUiState.Ready.MySchedule.Schedule>>,
    state: MutableState<String?>,
    onClaimZoneClick: (SmpwUiState) -> Unit,
    onAssignShiftToUser: (Int, String) -> Unit,
    onSendMessage: (SmpwSchedule) -> Unit,
    onCallPhone: (Int) -> Unit,
    context: Context,
    onDropShift: (SmpwLocation, SmpwSchedule) -> Unit,
) {
    // With no open zones, the list starts directly with the day items.
    if (schedule.hasOpenSchedulingZones) {
        item(key = "smpw-shift-finder") {
            ExpandableSection(
                modifier = Modifier.fillMaxWidth(),
                title = stringResource(R.string.smpw_shift_finder),
                isExpanded = state.value == "smpw-shift-finder",
                onExpandedChange = { expanded -> state.value = if (expanded) "smpw-shift-finder" else null },
            ) {
                ShiftFinderContent(
                    schedule,
                    onClaimZoneClick,
                    onAssignShiftToUser,
                    onSendMessage,
                )
            }
        }
    }
    // Days appear in the map's iteration order, so the caller's map decides the list order.
    shiftsByDay.forEach { (date, shifts) ->
        val key = "day-$date"
        item(key = key) {
            MyScheduleDay(
                key,
                date,
                state,
                shifts,
                { selectLocation(onCallPhone, it) },
                schedule,
                context,
                onDropShift,
            )
        }
    }

}

/**
 * Keeps only digits and '+', wherever they appear, e.g. "+1 (2) 3-4" becomes "+1234". An empty or
 * symbol-only input yields "".
 */
internal fun getPhoneDigits(phone: String): String {
    return phone.filter { it.isDigit() || it == '+' }
}
