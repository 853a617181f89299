/*
 * Renders one absence as a clickable list row with its date range as the headline and its note as
 * supporting text. The public extension builds AbsenceItemsContent from the whole list and the
 * click callback, finds the item's position with indexOf, and invokes it with that index. The row
 * then reads the absence back out of the list.
 */
package com.weldato.hourglasstime.ui.publicWitnessing

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.ui.common.HGListItem
import com.weldato.hourglasstime.ui.utils.localizedDateRange

private class AbsenceItemsContent(
    private val items: List<Absence>,
    private val onAbsenceClick: (Absence) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // indexOf gives the first equal element, so equal duplicates all draw the first one, and
        // an item not in the list yields -1, which makes this lookup throw.
        val absence = items[index]
        HGListItem(
            painter = painterResource(R.drawable.baseline_airplanemode_active_24),
            modifier = Modifier.clickable {
                onAbsenceClick(absence)
            },
            headline = localizedDateRange(absence.startDate, absence.endDate),
            supportingText = absence.note,
        )
    }
}

/**
 * The row of [item], one of the absences in [list].
 */
@Composable
fun LazyItemScope.PublicWitnessingAbsenceItem(
    item: Absence,
    list: List<Absence>,
    onClick: (Absence) -> Unit,
) = AbsenceItemsContent(list, onClick)(this, list.indexOf(item))
