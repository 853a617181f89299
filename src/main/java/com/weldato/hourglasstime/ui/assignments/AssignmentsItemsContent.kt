package com.weldato.hourglasstime.ui.assignments

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.weldato.hourglasstime.models.Assignment
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

private fun LazyListScope.assignmentsItemsContent(
    assignments: List<Assignment>,
    onAssignmentStatusChange: Function2<Assignment, Any?, Unit>,
    canAccept: Function1<Assignment, Boolean>,
    setBottomSheet: Function1<Assignment?, Unit>,
    setShowBottomSheet: Function1<Boolean, Unit>,
) {
    // No key is given, so rows are identified by position. waitingForAck is true whenever
    // canAccept returns false for that item.
    items(assignments) { item ->
        AssignmentItem(
            item = item,
            onAssignmentStatusChange = onAssignmentStatusChange,
            waitingForAck = !canAccept(item),
            setBottomSheetAssignment = setBottomSheet,
            setShowBottomSheet = setShowBottomSheet,
        )
    }
}
