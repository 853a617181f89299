/*
 * Renders a form for one emergency contact as three stacked cards: contact details with dial
 * buttons, postal address, and free-text comments. The form keeps no state of its own. Each field
 * shows one property of the passed EmergencyContact, with null shown as an empty string. Every
 * edit builds a copy of the contact with only that property replaced and passes it to
 * onEmergencyContactChange. The caller must store that copy and pass it back in, or the field
 * shows the old value again on the next recomposition. isReadOnly is handed unchanged to every
 * text field.
 */
package com.weldato.hourglasstime.ui.publishers.publisher.emergencycontacts

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.EmergencyContact
import com.weldato.hourglasstime.ui.common.hgCardColors
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.openDial

/**
 * Public entry point. The modifier is applied only to the outer Column, so callers can size or pad
 * the whole form, but they cannot style the individual cards.
 */
@Composable
fun EmergencyContactFormView(
    modifier: Modifier = Modifier,
    emergencyContact: EmergencyContact,
    isReadOnly: Boolean,

    onEmergencyContactChange: (EmergencyContact) -> Unit,
) {
    // The cards are stacked top to bottom and aligned to the start edge. Their order in this block
    // is their order on screen.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The details and address cards get the same contact and callback as the comments field
        // below. Edits from any card therefore all flow through the single
        // onEmergencyContactChange.
        EmergencyContactDetailsCard(
            emergencyContact = emergencyContact,
            isReadOnly = isReadOnly,
            onEmergencyContactChange = onEmergencyContactChange
        )

        // The cards carry no outer padding of their own, so these spacers alone make the
        // default-size gap between them.
        Spacer(Modifier.height(HGTheme.localPaddings.default))

        EmergencyContactAddressCard(
            emergencyContact = emergencyContact,
            isReadOnly = isReadOnly,
            onEmergencyContactChange = onEmergencyContactChange
        )

        // This is the same gap as above, separating the address card from the comments card.
        Spacer(Modifier.height(HGTheme.localPaddings.default))

        //Comments
        Card(
            colors = hgCardColors(),
        ) {
            // Inner padding is default horizontally and tiny vertically. The same values are
            // repeated in the other two cards so that all three look alike.
            Column(
                modifier = Modifier.padding(
                    horizontal = HGTheme.localPaddings.default,
                    vertical = HGTheme.localPaddings.tiny
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The remember keys include the contact itself, so the lambda is rebuilt whenever
                // the contact changes. That way each edit copies from the latest contact. If it
                // were keyed only on the callback, typing "A" into the name and then editing
                // comments would copy the stale contact and drop the "A". The field is multi-line
                // with at most three visible lines, but the text length is not limited.
                OutlinedTextField(
                    value = emergencyContact.comments ?: "",
                    onValueChange = remember(onEmergencyContactChange, emergencyContact) {
                        { newValue -> onEmergencyContactChange(emergencyContact.copy(comments = newValue)) }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    readOnly = isReadOnly,
                    label = { Text(stringResource(R.string.comments)) },
                    keyboardOptions = KeyboardOptions(
                        imeAction = ImeAction.Done,
                    ),
                    singleLine = false,
                    maxLines = 3
                )
            }
        }
    }
}

/**
 * Holds the name, email and three phone fields. A phone field shows a dial button whenever it has
 * a number.
 */
@Composable
private fun EmergencyContactDetailsCard(
    emergencyContact: EmergencyContact,
    isReadOnly: Boolean,

    onEmergencyContactChange: (EmergencyContact) -> Unit,) {
    // The context is read during composition because the click lambdas below run outside
    // composition and cannot read composition locals themselves.
    val context: Context = LocalContext.current

    //Details
    Card(
        colors = hgCardColors(),
    ) {
        Column(
            modifier = Modifier.padding(
                horizontal = HGTheme.localPaddings.default,
                vertical = HGTheme.localPaddings.tiny
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Single-line field. ImeAction.Next lets the keyboard move focus to the following
            // field.
            OutlinedTextField(
                value = emergencyContact.name ?: "",
                onValueChange = remember(onEmergencyContactChange, emergencyContact) {
                    { newValue -> onEmergencyContactChange(emergencyContact.copy(name = newValue)) }
                },
                modifier = Modifier.fillMaxWidth(),
                readOnly = isReadOnly,
                label = { Text(stringResource(R.string.name)) },
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Next,
                ),
                singleLine = true,
            )
            // Uses the default text keyboard, not an email keyboard type. No format check happens
            // here; any text is passed to the callback.
            OutlinedTextField(
                value = emergencyContact.email ?: "",
                onValueChange = remember(onEmergencyContactChange, emergencyContact) {
                    { newValue -> onEmergencyContactChange(emergencyContact.copy(email = newValue)) }
                },
                modifier = Modifier.fillMaxWidth(),
                readOnly = isReadOnly,
                label = { Text(stringResource(R.string.email)) },
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Next,
                ),
                singleLine = true,
            )
            // The Number keyboard is only a hint about the input method. Pasted or typed text
            // still goes to the callback as it is. The trailing icon appears only when the value
            // is neither null nor blank, so "  " shows no button.
            OutlinedTextField(
                value = emergencyContact.cellPhone ?: "",
                onValueChange = remember(onEmergencyContactChange, emergencyContact) {
                    { newValue -> onEmergencyContactChange(emergencyContact.copy(cellPhone = newValue)) }
                },
                modifier = Modifier.fillMaxWidth(),
                readOnly = isReadOnly,
                label = { Text(stringResource(R.string.cell_phone)) },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Next,
                ),
                singleLine = true,
                trailingIcon = {
                    if (!emergencyContact.cellPhone.isNullOrBlank()) {
                        // The button is not gated by isReadOnly, so dialing still works in
                        // read-only mode. openDial gets the stored string as it is, without
                        // trimming.
                        IconButton(onClick = { context.openDial(emergencyContact.cellPhone) }) {
                            // The content description comes from a string resource, so screen
                            // readers announce a cell-phone-specific label.
                            Icon(
                                imageVector = Icons.Default.Call,
                                contentDescription = stringResource(R.string.dial_cell_phone),
                                tint = MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                }
            )
            // Same pattern as the cell phone field, but bound to homePhone. Its dial button
            // appears only for a non-blank value.
            OutlinedTextField(
                value = emergencyContact.homePhone ?: "",
                onValueChange = remember(onEmergencyContactChange, emergencyContact) {
                    { newValue -> onEmergencyContactChange(emergencyContact.copy(homePhone = newValue)) }
                },
                modifier = Modifier.fillMaxWidth(),
                readOnly = isReadOnly,
                label = { Text(stringResource(R.string.home_phone)) },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Next,
                ),
                singleLine = true,
                trailingIcon = {
                    if (!emergencyContact.homePhone.isNullOrBlank()) {
                        // Like the cell phone button, this one is shown and active regardless of
                        // isReadOnly.
                        IconButton(onClick = { context.openDial(emergencyContact.homePhone) }) {
                            Icon(
                                imageVector = Icons.Default.Call,
                                contentDescription = stringResource(R.string.dial_home_phone),
                                tint = MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                }
            )
            // Same pattern again, bound to otherPhone.
            OutlinedTextField(
                value = emergencyContact.otherPhone ?: "",
                onValueChange = remember(onEmergencyContactChange, emergencyContact) {
                    { newValue -> onEmergencyContactChange(emergencyContact.copy(otherPhone = newValue)) }
                },
                modifier = Modifier.fillMaxWidth(),
                readOnly = isReadOnly,
                label = { Text(stringResource(R.string.other_phone)) },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Next,
                ),
                singleLine = true,
                trailingIcon = {
                    if (!emergencyContact.otherPhone.isNullOrBlank()) {
                        // Dials the value of otherPhone as it was when this composition ran. A
                        // later edit recomposes and rebuilds this lambda.
                        IconButton(onClick = { context.openDial(emergencyContact.otherPhone) }) {
                            Icon(
                                imageVector = Icons.Default.Call,
                                contentDescription = stringResource(R.string.dial_other_phone),
                                tint = MaterialTheme.colorScheme.primary
                            )
                        }
                    }
                }
            )
        }
    }
}

/**
 * Address card. It needs no Context because none of its fields has an action beyond editing.
 */
@Composable
private fun EmergencyContactAddressCard(
    emergencyContact: EmergencyContact,
    isReadOnly: Boolean,

    onEmergencyContactChange: (EmergencyContact) -> Unit,
) {
    //Address
    Card(
        colors = hgCardColors(),
    ) {
        Column(
            modifier = Modifier.padding(
                horizontal = HGTheme.localPaddings.default,
                vertical = HGTheme.localPaddings.tiny
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each address field follows the same copy-one-property pattern. Null values are shown
            // as empty, and emptying a field sends "" rather than null back to the caller.
            OutlinedTextField(
                value = emergencyContact.addressLine1 ?: "",
                onValueChange = remember(onEmergencyContactChange, emergencyContact) {
                    { newValue -> onEmergencyContactChange(emergencyContact.copy(addressLine1 = newValue)) }
                },
                modifier = Modifier.fillMaxWidth(),
                readOnly = isReadOnly,
                label = { Text(stringResource(R.string.address_line_1)) },
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Next,
                ),
                singleLine = true,
            )
            // The second address line is optional in the UI. Nothing here requires it to be
            // filled.
            OutlinedTextField(
                value = emergencyContact.addressLine2 ?: "",
                onValueChange = remember(onEmergencyContactChange, emergencyContact) {
                    { newValue -> onEmergencyContactChange(emergencyContact.copy(addressLine2 = newValue)) }
                },
                modifier = Modifier.fillMaxWidth(),
                readOnly = isReadOnly,
                label = { Text(stringResource(R.string.address_line_2)) },
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Next,
                ),
                singleLine = true,
            )
            // Single-line free text, with no lookup or validation.
            OutlinedTextField(
                value = emergencyContact.city ?: "",
                onValueChange = remember(onEmergencyContactChange, emergencyContact) {
                    { newValue -> onEmergencyContactChange(emergencyContact.copy(city = newValue)) }
                },
                modifier = Modifier.fillMaxWidth(),
                readOnly = isReadOnly,
                label = { Text(stringResource(R.string.city)) },
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Next,
                ),
                singleLine = true,
            )
            // The state is entered as free text and is not chosen from a list.
            OutlinedTextField(
                value = emergencyContact.state ?: "",
                onValueChange = remember(onEmergencyContactChange, emergencyContact) {
                    { newValue -> onEmergencyContactChange(emergencyContact.copy(state = newValue)) }
                },
                modifier = Modifier.fillMaxWidth(),
                readOnly = isReadOnly,
                label = { Text(stringResource(R.string.state)) },
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Next,
                ),
                singleLine = true,
            )
            // Uses the default text keyboard, unlike the phone fields, so postal codes containing
            // letters can be entered.
            OutlinedTextField(
                value = emergencyContact.postalCode ?: "",
                onValueChange = remember(onEmergencyContactChange, emergencyContact) {
                    { newValue ->
                        onEmergencyContactChange(emergencyContact.copy(postalCode = newValue))
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                readOnly = isReadOnly,
                label = { Text(stringResource(R.string.postal_code)) },
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Next,
                ),
                singleLine = true,
            )
            // Last address field. It keeps ImeAction.Next rather than Done, since the comments
            // card still follows below.
            OutlinedTextField(
                value = emergencyContact.country ?: "",
                onValueChange = remember(onEmergencyContactChange, emergencyContact) {
                    { newValue -> onEmergencyContactChange(emergencyContact.copy(country = newValue)) }
                },
                modifier = Modifier.fillMaxWidth(),
                readOnly = isReadOnly,
                label = { Text(stringResource(R.string.country)) },
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Next,
                ),
                singleLine = true,
            )
        }
    }
}
