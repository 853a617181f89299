/*
 * Renders one SmpwUser's contact-channel settings and reports each edit as a whole new user value.
 * Every switch or text field builds user.copy with exactly one field changed and hands it to
 * onUpdateCommunications. Nothing is stored here, so a control shows its new value only after the
 * caller passes the updated user back in and recomposes. The WhatsApp and Signal number fields
 * appear only while their own switch is on, and a starred footnote closes the list under the
 * hide-contact switch.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.SmpwUser
import com.weldato.hourglasstime.ui.theme.HGTheme

/*
 * Communications section: toggles for SMS, WhatsApp, Signal and email, number fields for
 * WhatsApp and Signal, and a switch for hiding contact info.
 */
@Composable
internal fun SmpwCommunications(user: SmpwUser, onUpdateCommunications: (SmpwUser) -> Unit) {
    // Dividers separate the channels. Each number field sits between its channel's row and the
    // next divider, so it reads as part of that channel.
    Column(
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = HGTheme.localPaddings.tiny),
            horizontalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.default),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The checked state comes only from user.smsMSG. If the caller drops the callback, the
            // switch returns to its old position on the next recomposition.
            Switch(
                checked = user.smsMSG, onCheckedChange = { onUpdateCommunications(user.copy(smsMSG = it)) }
            )
            Text(text = stringResource(id = R.string.smpw_sms))
        }
        HorizontalDivider()
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = HGTheme.localPaddings.tiny),
            horizontalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.default),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Switch(
                checked = user.whatsAppMSG, onCheckedChange = { onUpdateCommunications(user.copy(whatsAppMSG = it)) }
            )
            Text(text = stringResource(id = R.string.smpw_whatsapp))
        }
        // Turning the switch off only hides the field. The copy keeps whatsappNumber, so turning
        // the switch on again brings back the earlier number.
        if (user.whatsAppMSG) {
            // A null number shows as an empty field. If the user types and then clears it, the
            // callback receives "" rather than null, so the stored value can go from null to an
            // empty string.
            val numberValue: String = user.whatsappNumber ?: ""
            // The wider start padding indents the field under its switch. KeyboardType.Number only
            // chooses the keyboard, and onValueChange passes on any text unfiltered. The
            // placeholder shows only while the field is empty and offers cellPhone, with no
            // placeholder text when cellPhone is null.
            OutlinedTextField(
                value = numberValue,
                onValueChange = { onUpdateCommunications(user.copy(whatsappNumber = it)) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = HGTheme.localPaddings.doubleDefault,
                        top = HGTheme.localPaddings.tiny,
                        end = HGTheme.localPaddings.default,
                        bottom = HGTheme.localPaddings.default
                    ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
                ),
                placeholder = { user.cellPhone?.let { Text(text = it) } },
                singleLine = true
            )
        }
        HorizontalDivider()
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = HGTheme.localPaddings.tiny),
            horizontalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.default),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Switch(
                checked = user.signalMSG, onCheckedChange = { onUpdateCommunications(user.copy(signalMSG = it)) }
            )
            Text(text = stringResource(id = R.string.smpw_signal))
        }
        // This follows the WhatsApp pattern but writes to signalNumber. Both number fields use the
        // same cellPhone placeholder.
        if (user.signalMSG) {
            val numberValue: String = user.signalNumber ?: ""
            OutlinedTextField(
                value = numberValue,
                onValueChange = { onUpdateCommunications(user.copy(signalNumber = it)) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = HGTheme.localPaddings.doubleDefault,
                        top = HGTheme.localPaddings.tiny,
                        end = HGTheme.localPaddings.default,
                        bottom = HGTheme.localPaddings.default
                    ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number, imeAction = ImeAction.Next
                ),
                placeholder = { user.cellPhone?.let { Text(text = it) } },
                singleLine = true
            )
        }
        HorizontalDivider()
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = HGTheme.localPaddings.tiny),
            horizontalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.default),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Switch(
                checked = user.emailMSG, onCheckedChange = { onUpdateCommunications(user.copy(emailMSG = it)) }
            )
            Text(text = stringResource(id = R.string.userinfo_email))
        }
        HorizontalDivider()
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = HGTheme.localPaddings.tiny),
            horizontalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.default),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // hideContact is set independently of the channel switches. Changing it leaves every
            // other field of the copy as it was.
            Switch(
                checked = user.hideContact,
                onCheckedChange = { onUpdateCommunications(user.copy(hideContact = it)) }
            )
            Text(text = stringResource(id = R.string.smpw_hide_contact_info))
        }
        // The "* " prefix links this disclaimer to the hide-contact row above it. The bodySmall
        // style and the side padding set it apart as a footnote.
        Text(
            "* " + stringResource(id = R.string.smpw_hide_contact_disclaimer),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = HGTheme.localPaddings.default,
                    end = HGTheme.localPaddings.default,
                    bottom = HGTheme.localPaddings.tiny
                ),
            style = MaterialTheme.typography.bodySmall
        )
    }
}
