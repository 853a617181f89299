/*
 * Draws one absence as a clickable HGListItem. Its headline is the localized start-to-end range,
 * its supporting text is the note, and its overline appears only for absences limited to public
 * witnessing.
 */
package com.weldato.hourglasstime.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.ui.common.HGListItem
import com.weldato.hourglasstime.ui.utils.localizedDateRange

/**
 * One absence: its date range, the note below it, and whether it holds for public witnessing only.
 */
@Composable
fun AbsenceRow(absence: Absence, onClick: () -> Unit) {
    // A null note leaves out the supporting slot, and a false pwOnly leaves out the overline,
    // since HGListItem passes those on as null.
    HGListItem(
        painter = painterResource(R.drawable.baseline_airplanemode_active_24),
        modifier = Modifier.clickable(onClick = onClick),
        overline = if (absence.pwOnly) stringResource(R.string.schedules_absence_pw_only) else null,
        headline = localizedDateRange(absence.startDate, absence.endDate),
        supportingText = absence.note,
    )
}
