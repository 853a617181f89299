/*
 * Shows the user's emergency contacts either as a list or, once one is selected, as a form for
 * viewing and editing it. MyEmergencyContactsInfoScreen gets MyEmergencyContactsViewModel from
 * Koin, collects its UIState and hands that state, plus the view model's handlers, to
 * MyEmergencyContactsViewStateless. Whether selectedEmergencyContact is null picks list mode or
 * form mode; isEditReadOnly and canEdit then decide which save, edit and add buttons appear. User
 * actions go back only through the callbacks, so what is drawn follows the view model's state,
 * except for the delete confirmation dialog, which the view keeps locally.
 */
package com.weldato.hourglasstime.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.EmergencyContact
import com.weldato.hourglasstime.ui.common.CancelButton
import com.weldato.hourglasstime.ui.common.EditButton
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.SaveButton
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.publishers.publisher.emergencycontacts.EmergencyContactFormView
import com.weldato.hourglasstime.ui.theme.HGIcons
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.androidx.compose.koinViewModel

/**
 * Binds the view model to the stateless view by passing its methods as callbacks; back navigation
 * pops the navigator's back stack.
 */
@Composable
fun MyEmergencyContactsInfoScreen(navigator: DestinationsNavigator) {
    val model = koinViewModel<MyEmergencyContactsViewModel>()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so state
    // updates stop while the screen is in the background and resume when it returns.
    val state by model.uiState.collectAsStateWithLifecycle()

    MyEmergencyContactsViewStateless(
        uiState = state,
        onSelectEmergencyContact = model::onSelectEmergencyContact,
        onAddEmergencyContact = model::onAddEmergencyContact,
        onEditIsReadOnlyChange = model::onEditIsReadOnlyChange,
        onEmergencyContactChange = model::onEmergencyContactChange,
        onSave = model::onSave,
        onDelete = model::onDelete,
        onNavigateBack = { navigator.popBackStack() },
    )
}


/**
 * Draws the whole screen from uiState and reports every user action through the callbacks; apart
 * from the pending delete confirmation it keeps no state and never changes uiState itself.
 */
@Composable
internal fun MyEmergencyContactsViewStateless(
    uiState: MyEmergencyContactsViewModel.UIState,
    onSelectEmergencyContact: (EmergencyContact) -> Unit,
    onAddEmergencyContact: () -> Unit,
    onEditIsReadOnlyChange: (Boolean) -> Unit,
    onEmergencyContactChange: (EmergencyContact) -> Unit,
    onSave: (EmergencyContact) -> Unit,
    onDelete: (EmergencyContact) -> Unit,
    onNavigateBack: () -> Unit,
) {
    val state = uiState
    // The back arrow is wired to onNavigateBack in both modes, and this view has no callback that
    // clears the selection, so leaving form mode depends on the view model.
    Screen(topBar = {
        TopAppBar(title = {
            Column {
                Text(stringResource(R.string.userinfo_tab_emergency_contacts))
                // The contact's name shows under the title only when its id is above zero, so a
                // selected contact with id 0 or below shows the title alone; a null name gives an
                // empty line.
                state.selectedEmergencyContact?.let {
                    if (it.id > 0)
                    Text(
                        text = it.name ?: "",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }, navigationIcon = { NavigationIconBack(onNavigateBack) }, actions = {
            if (state.selectedEmergencyContact == null) return@TopAppBar
            if (!state.isEditReadOnly) IconButton(onClick = {
                onSave(state.selectedEmergencyContact)
            }) {
                // Top bar actions are empty without a selection. While editing, this button saves
                // the selected contact; in read-only mode the button below switches to editing,
                // and only when canEdit is true. Both buttons use the edit icon.
                Icon(HGIcons.edit, null)
            }
            else if (state.canEdit) IconButton(onClick = {
                onEditIsReadOnlyChange(false)
            }) {
                Icon(HGIcons.edit, null)
            }
        },
            colors = hgTopAppBarColors()
        )
    }) { innerPadding ->
        if (state.selectedEmergencyContact == null) {
            // Pending confirmation shown in the dialog below
            class ConfirmAction(
                val confirm: (() -> Unit)? = null,
                val dismiss: (() -> Unit)? = null,
            )

            // Because remember sits inside the list branch, the pending confirmation is dropped
            // whenever a contact is selected and this branch leaves composition. ConfirmAction is
            // local, so only code in this branch can set it.
            var action by remember { mutableStateOf<ConfirmAction?>(null) }

            // A non-null action is the only thing that shows the dialog; both of its lambdas end
            // by setting action back to null, which hides it.
            if (action != null) {
                // Tapping outside the dialog or pressing back runs the same dismiss lambda as
                // Cancel, so the contact is kept.
                AlertDialog(
                    onDismissRequest = { action?.dismiss?.invoke() },
                    confirmButton = {
                        TextButton(onClick = { action?.confirm?.invoke() }) {
                            Text("Delete")
                        }
                    },
                    dismissButton = {
                        TextButton(onClick = { action?.dismiss?.invoke() }) {
                            Text("Cancel")
                        }
                    },
                    title = { Text("Delete emergency contact") },
                    text = { Text("Are you sure you want to delete this emergency contact?") }
                )
            }
            // innerPadding is passed as contentPadding rather than as a padding modifier, so the
            // list can scroll beneath the bars while its first and last items stay clear of them.
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.default),
                contentPadding = innerPadding,
            ) {
                // A null list and an empty list both produce one placeholder item; the add button
                // item below is still added when canEdit is true.
                if (state.emergencyContacts.isNullOrEmpty()) {
                    item {
                        Text("No emergency contacts found.")
                    }
                } else {
                    // The isNullOrEmpty contract lets the compiler treat the list as non-null in
                    // this branch, so it can go to items directly.
                    state.emergencyContacts.let {
                        items(it) { item ->
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .wrapContentHeight()
                                    .clickable(
                                        enabled = true,
                                        onClick = {
                                            onSelectEmergencyContact(item)
                                        }
                                    )
                                    .padding(
                                        horizontal = HGTheme.localPaddings.default,
                                        vertical = HGTheme.localPaddings.xSmall),
                                verticalArrangement = Arrangement.Center,
                            ) {
                                Box(modifier = Modifier
                                    .fillMaxWidth()
                                    .wrapContentHeight(),
                                    contentAlignment = Alignment.CenterEnd
                                ) {
                                    // The badge is the item's 1-based position from indexOf, which
                                    // compares with equals and scans the list once per item. For a
                                    // list [a, b, c] it shows #1, #2 and #3, but an entry equal to
                                    // an earlier one shows the earlier entry's number.
                                    Text(
                                        text = "#${it.indexOf(item) + 1}",
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
                                    )
                                }
                                // Name Row
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Icon(
                                        imageVector = HGIcons.account,
                                        contentDescription = "Name",
                                        modifier = Modifier.size(18.dp),
                                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                    Spacer(modifier = Modifier.width(8.dp))
                                    // Missing fields fall back to placeholder text, so each card
                                    // always shows its name, phone and extra-info rows.
                                    Text(
                                        text = item.name ?: "No Name",
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Bold)
                                    )
                                }

                                // Phone Row
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Icon(
                                        imageVector = HGIcons.phone,
                                        contentDescription = "Phone",
                                        modifier = Modifier.size(18.dp),
                                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                    Spacer(modifier = Modifier.width(8.dp))
                                    // phone is the extension at the end of this file. With no cell
                                    // phone but a home phone, the home phone shows; with all three
                                    // phones null, it shows No Phone.
                                    Text(
                                        text = item.phone ?: "No Phone",
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Bold)
                                    )
                                }
                                // Extra Row
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Icon(
                                        imageVector = HGIcons.info,
                                        contentDescription = "Extra Info",
                                        modifier = Modifier.size(18.dp),
                                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                                    )
                                    Spacer(modifier = Modifier.width(8.dp))
                                    // extra is null when both email and comments are null, which
                                    // gives No Extra Info. With only an email, that email shows
                                    // alone; with both, it shows the email and the comments joined
                                    // by a comma and a space. An empty string is not null, so it
                                    // still counts as present.
                                    Text(
                                        text = item.extra?.joinToString(", ") {
                                            "$it"
                                        } ?: "No Extra Info",
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Bold),

                                        )
                                }
                                // Delete only arms the confirmation, and onDelete runs after the
                                // user confirms. The lambda captures this item, so the dialog
                                // deletes the contact whose button was tapped.
                                TextButton(onClick = {
                                    action = ConfirmAction(
                                        confirm = {
                                            onDelete(item)
                                            action = null
                                        },
                                        dismiss = { action = null },
                                    )
                                }) {
                                    Text("Delete")
                                }
                            }
                        }
                    }
                }
                // The add button is the last item and appears whether or not the list is empty,
                // but only when canEdit is true.
                if (state.canEdit) {
                    item {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top
                        ) {
                            Button(
                                onClick = onAddEmergencyContact
                            ) {
                                Icon(imageVector = HGIcons.add, contentDescription = null,
                                    modifier = Modifier.size(ButtonDefaults.IconSize))
                                Spacer(modifier = Modifier.size(ButtonDefaults.IconSpacing))
                                Text("Add emergency contact")
                            }
                        }
                    }
                }
            }
        } else {
            // In form mode the column does its own scrolling and adds bottom padding after
            // innerPadding, so the final button row is not flush with the bottom edge.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(innerPadding)
                    .padding(bottom = HGTheme.localPaddings.default)
                    .verticalScroll(rememberScrollState())
            ) {
                // The form gets the contact from state and reports edits through
                // onEmergencyContactChange; isEditReadOnly is passed through as its read-only
                // flag.
                EmergencyContactFormView(
                    emergencyContact = state.selectedEmergencyContact,
                    isReadOnly = state.isEditReadOnly,
                    onEmergencyContactChange = onEmergencyContactChange,
                )
                // While editing, Save here calls the same onSave as the top bar button. Cancel
                // only sets isEditReadOnly back to true, so whether unsaved edits are thrown away
                // depends on the view model.
                if (!state.isEditReadOnly) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top
                    ) {
                        CancelButton { onEditIsReadOnlyChange(true) }
                        SaveButton { onSave(state.selectedEmergencyContact) }
                    }
                } else {
                    // In read-only mode the Edit button appears only when canEdit is true; without
                    // it the contact can be viewed but not changed from this screen.
                    if (state.canEdit)
                        Row(
                            modifier = Modifier
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top
                        ) {
                            EditButton { onEditIsReadOnlyChange(false) }
                        }
                }
            }
        }
    }
}

/**
 * The phone shown in the list: the cell phone, else the home phone, else the other phone.
 */
private val EmergencyContact.phone: String?
    get() = cellPhone ?: homePhone ?: otherPhone

/**
 * The further details shown in the list: e-mail and comments, or null when the contact has neither.
 */
private val EmergencyContact.extra: List<String>?
    get() = listOfNotNull(email, comments).ifEmpty { null }
