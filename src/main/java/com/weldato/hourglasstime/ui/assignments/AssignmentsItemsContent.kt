/*
 * Adds one AssignmentItem row per assignment to a lazy list. Every row gets the same status-change
 * and bottom-sheet callbacks.
 */
package com.weldato.hourglasstime.ui.assignments

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import com.weldato.hourglasstime.models.Assignment
import com.weldato.hourglasstime.models.Notification

/**
 * An empty list adds no rows. canAccept is called for an item each time its row composes. The two
 * sheet callbacks let a row hand sheet content up to the caller and show the sheet.
 */
internal fun LazyListScope.assignmentsItemsContent(
    assignments: List<Assignment>,
    onAssignmentStatusChange: Function2<Assignment, Notification, Unit>,
    canAccept: Function1<Assignment, Boolean>,
    setBottomSheet: Function1<@Composable ColumnScope.(SheetState) -> Unit, Unit>,
    setShowBottomSheet: Function1<Boolean, Unit>,
) {
    // No key is given, so rows are identified by position. hideButtons is true whenever
    // canAccept returns false for that item.
    items(assignments) { item ->
        AssignmentItem(
            assignment = item,
            onAssignmentStatusChange = onAssignmentStatusChange,
            hideButtons = !canAccept(item),
            setBottomSheet = setBottomSheet,
            setShowBottomSheet = setShowBottomSheet,
        )
    }
}
