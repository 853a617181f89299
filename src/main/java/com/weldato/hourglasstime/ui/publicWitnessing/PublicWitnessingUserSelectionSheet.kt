/*
 * Shows a searchable list for choosing who to assign to a public witnessing time slot. Typing in
 * the search field updates remembered text, and the list asks selectableUsers for rows matching
 * the slot and that text. When canSelectSelf allows, the signed-in user is shown first, followed
 * by a divider. Tapping any row calls addAssignee with the schedule and that user's id, then
 * dismissBottomSheet.
 */
package com.weldato.hourglasstime.ui.publicWitnessing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.weldato.hourglasstime.models.DelegateUser
import com.weldato.hourglasstime.models.PublicWitnessingSchedule
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.ui.publishers.HGPublisher
import com.weldato.hourglasstime.ui.publishers.SearchView

@Composable
fun PublicWitnessingUserSelectionSheet(
    selectedSchedule: PublicWitnessingSchedule?,
    selectedSlot: PublicWitnessingDetailViewModel.TimeSlot?,
    users: List<DelegateUser>,
    getCongName: (Int) -> String,
    dismissBottomSheet: () -> Unit,
    canSelectSelf: (PublicWitnessingDetailViewModel.TimeSlot?) -> Boolean,
    selectableUsers: (PublicWitnessingDetailViewModel.TimeSlot?, String) -> List<User>,
    addAssignee: (PublicWitnessingSchedule, Int) -> Unit,
    authUserId: Int,
) {
    // With no selected schedule, a schedule with zero ids and empty strings is built, so the click
    // handlers below still receive a non-null value.
    val schedule = selectedSchedule ?: PublicWitnessingSchedule(0, 0, "", "", null, null)
    // The search text survives recomposition but starts empty again whenever the sheet re-enters
    // composition.
    val searchText = remember { mutableStateOf("") }
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        SearchView(searchText = searchText.value, onSearchTextChanged = {
            searchText.value = it
        })
        LazyColumn(
            Modifier.fillMaxWidth(),
        ) {
            // The signed-in user is offered first when they may take this slot themselves
            if (canSelectSelf(selectedSlot)) {
                item {
                    // If authUserId is not in users, this item draws nothing, yet the divider
                    // below still appears.
                    users.firstOrNull { it.id == authUserId }?.let {
                        val user = User(it)
                        // Unlike the rows below, no congregation name is passed for the signed-in
                        // user's row.
                        HGPublisher(user,
                            onUserClick = {
                                addAssignee(
                                    schedule,
                                    authUserId
                                )
                                dismissBottomSheet()
                            }
                        )
                    }
                }
                item {
                    HorizontalDivider()
                }
            }
            // The list is recomputed from the current search text on each recomposition, so every
            // keystroke refilters it.
            items(selectableUsers(selectedSlot, searchText.value), itemContent = { user ->
                HGPublisher(user, onUserClick = { addAssignee(schedule, user.id); dismissBottomSheet() }, getCongName(user.id))
            })
        }

    }
}
