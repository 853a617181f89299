/*
 * Draws one emergency contact row of a lazy list, chosen by index, inside a swipe-to-dismiss box.
 * The only swipe it enables is end to start, and only when the UI state allows deleting. A
 * completed swipe records the item's id and writes a ConfirmAction into the shared confirmDelete
 * state, whose confirm deletes that item. The next composition sees the recorded id, resets the
 * swipe so the row slides back, and clears the id. Tapping a row selects its contact.
 */
package com.weldato.hourglasstime.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.SwipeToDismissBoxState
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.EmergencyContact
import com.weldato.hourglasstime.ui.common.HGDividerInsetListItem

internal class MyEmergencyContactsItemContent(
    private val items: List<EmergencyContact>,
    private val uiState: MyEmergencyContactsViewModel.UIState,
    private val onDelete: (EmergencyContact) -> Unit,
    private val confirmDelete: MutableState<ConfirmAction?>,
    private val onSelectEmergencyContact: (EmergencyContact) -> Unit,
) {
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {

        // Index must lie within items, otherwise the list lookup throws.
        val item = items[index]

        // for swipe to delete
        val dismissId: MutableState<Int?> = remember { mutableStateOf(null) }

        // A swipe must travel 200dp, converted to pixels with the current density, before it
        // counts as a dismissal.
        val swipeDismissState = rememberSwipeToDismissBoxState(
            positionalThreshold = with(LocalDensity.current) { { 200.dp.toPx() } },
        )

        // Reset the swipe state
        if (dismissId.value == item.id) {
            // Keyed on Unit, the effect runs once each time this branch enters composition.
            // Setting dismissId back to null removes the branch, so a later swipe on the same row
            // enters it again and resets once more.
            LaunchedEffect(Unit) {
                swipeDismissState.reset()
                dismissId.value = null
            }
        }

        val canDelete = uiState.canDelete

        // onDismiss does not delete anything itself. It marks the row for reset and hands a
        // confirm action to the caller, leaving dismiss as its no-op default.
        SwipeToDismissBox(
            state = swipeDismissState,
            backgroundContent = {
                swipeDismissState.confirmBackground()
            },
            enableDismissFromStartToEnd = false,
            enableDismissFromEndToStart = canDelete,
            onDismiss = {
                dismissId.value = item.id
                confirmDelete.value = ConfirmAction(confirm = { onDelete(item) })
            },
        ) {
            ListItem(modifier = Modifier
                .fillMaxWidth()
                .clickable { onSelectEmergencyContact(item) }, leadingContent = {
                Icon(Icons.Filled.Person, contentDescription = null)
            }, headlineContent = item.emergencyContactHeadline, trailingContent = {
                Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, stringResource(R.string.select))
            }, overlineContent = {
                Text(stringResource(R.string.emergency_contact))
            })
            // The divider sits inside the swiped content, so it moves with the row.
            HGDividerInsetListItem()
        }

    }
}

/**
 * The red delete background under a row swiped from end to start.
 */
@Composable
private fun SwipeToDismissBoxState.confirmBackground() {
    // Red shows only while the row is swiped end to start, the one enabled direction; otherwise
    // the background stays transparent.
    val color = if (dismissDirection == SwipeToDismissBoxValue.EndToStart) Color.Red else Color.Transparent
    Row(
        modifier = Modifier.fillMaxSize().background(color).padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Arrangement.End keeps the white icon at the trailing edge, the side an end-to-start
        // swipe uncovers first.
        Icon(Icons.Default.Delete, contentDescription = null, tint = Color.White)
    }
}

/**
 * The contact's name as the row's headline.
 */
private val EmergencyContact.emergencyContactHeadline: @Composable () -> Unit
    get() = { Text(name ?: "") }
