/*
 * Renders one publisher's row in a schedule: a round photo that can open an enlarged dialog, an
 * accepted/declined/pending icon with the name, the user's tags, optional accept and decline
 * buttons, and an overflow menu of contact channels. SmpwPublisherAssignment keeps two remembered
 * flags, one for the photo dialog and one for the menu, and changes nothing else itself.
 * Acceptance changes and contact picks leave through the caller's callbacks. DropdownMenuContent
 * runs only inside that menu. It receives phone numbers already resolved by the row and a dismiss
 * lambda that clears the menu flag.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.HGTagCategory
import com.weldato.hourglasstime.models.SmpwLocation
import com.weldato.hourglasstime.models.SmpwSchedule
import com.weldato.hourglasstime.models.SmpwUser
import com.weldato.hourglasstime.ui.common.AcceptDeclineButtons
import com.weldato.hourglasstime.ui.common.ExternalImage
import com.weldato.hourglasstime.ui.common.HGHorizontalTagsView
import com.weldato.hourglasstime.ui.common.IconAccepted
import com.weldato.hourglasstime.ui.common.IconDeclined
import com.weldato.hourglasstime.ui.common.IconPending
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.theme.iconSizes

/**
 * canAcceptDecline and isLoading default to false, so a caller that omits them gets a row with no
 * accept or decline controls. The shown schedule changes only when the caller recomposes with a
 * new one.
 */
@Composable
fun SmpwPublisherAssignment(
    isCurrentUserKeyMan: Boolean,
    location: SmpwLocation?,
    user: SmpwUser,
    schedule: SmpwSchedule,
    canAcceptDecline: Boolean = false,
    isLoading: Boolean = false,
    onCallClick: (String) -> Unit,
    onSmsClick: (String) -> Unit,
    onWhatsAppClick: (String) -> Unit,
    onSignalClick: (String) -> Unit,
    onSaveSchedule: (SmpwLocation, SmpwSchedule) -> Unit,
){

    // The photo box has a fixed width and the text column takes the rest through weight(1f), so a
    // long name is ellipsized instead of pushing the menu button out of the row.
    Row(
        Modifier.fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = HGTheme.localPaddings.default, vertical = HGTheme.localPaddings.tiny),
        horizontalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.default),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // User Photo
        var isImageDialogVisible by remember { mutableStateOf(false) }
        // A photo key that is empty or only whitespace counts as no photo. The box then stays
        // unclickable, so the dialog cannot open, and the placeholder painter is shown.
        val hasPhoto =
            user.photoKey.isNotBlank()

        // The box is the image size plus the default padding wide, and TopStart alignment puts
        // that extra width to the right of the 48-size circle.
        Box(Modifier
            .clickable(
                enabled = hasPhoto,
                onClick = {
                    isImageDialogVisible = true
                }
            )
            .width(MaterialTheme.iconSizes.primaryAction48 + HGTheme.localPaddings.default),
            contentAlignment = Alignment.TopStart
        ) {
            ExternalImage(
                modifier = Modifier
                    .size(MaterialTheme.iconSizes.primaryAction48)
                    .clip(CircleShape)
                    .border(1.dp, Color.DarkGray, CircleShape),
                user.photoKey, user.displayName,
                placeholder = painterResource(id = R.drawable.user),
                error = painterResource(id = R.drawable.user)
            )
            // The dialog is shown whenever the remembered flag is true, and both dismissing it and
            // the Close button reset that same flag.
            if (isImageDialogVisible) {
                AlertDialog(
                    onDismissRequest = { isImageDialogVisible = false },
                    confirmButton = {
                        TextButton(onClick = { isImageDialogVisible = false }) {
                            Text(stringResource(R.string.general_close))
                        }
                    },
                    title = { Text(user.displayName) },
                    text = {
                        ExternalImage(modifier = Modifier.fillMaxWidth(),
                            user.photoKey, user.displayName
                        )
                    },
                )
            }
        }

        // Publisher Name and optional IsAcceptedFlag and aTags
        Column(modifier = Modifier.weight(1f)) {
            Row(
                Modifier,
                horizontalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.default),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // accepted is a nullable Boolean, so the when covers all three states; null means
                // no answer yet and shows the pending icon.
                when (schedule.accepted) {
                    true -> IconAccepted()
                    false -> IconDeclined()
                    null -> IconPending()
                }
                Text(
                    user.displayName,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // Only tags whose category is SmpwUser are shown. Other categories on the same user
            // are filtered out here.
            HGHorizontalTagsView(tags = user.tags.filter { it.category == HGTagCategory.SmpwUser })
            // The location check is needed because onSaveSchedule takes a non-null location. For
            // example, pressing Accept sends schedule.copy(accepted = true) and leaves the passed
            // schedule object unchanged.
            if (canAcceptDecline && location != null) {
                AcceptDeclineButtons(
                    accepted = schedule.accepted,
                    canDecline = true,
                    isLoading = isLoading,
                    onAccept = {
                        onSaveSchedule(location, schedule.copy(accepted = true))
                    },
                    onDecline = {
                        onSaveSchedule(location, schedule.copy(accepted = false))
                    }
                )
            }
        }
        // When no phone and no messaging service is possible, show nothing
        // If the hidden contact feature is used and the current user is not a keyman, show nothing
        // All else, display menu for user contact options
        val phone = user.phone
        // A null, empty or whitespace-only phone all count as no phone.
        val hasPhone = !phone.isNullOrBlank()
        val hasAnyMessaging = (user.smsMSG || user.whatsAppMSG || user.signalMSG)
        // For example, with phone null and only whatsAppMSG set, the menu button still appears.
        // Each menu entry then checks its own number separately.
        if (hasPhone || hasAnyMessaging) {
            // hideContact hides the menu only from users who are not keymen; a keyman sees it
            // regardless of that flag.
            if (!user.hideContact || isCurrentUserKeyMan) {
                // Messaging numbers fall back to the cell phone
                val cellPhone = user.cellPhone
                // The elvis operator falls back only on null. A WhatsApp or Signal number of ""
                // stays "" and that entry is then hidden by its blank check, rather than using the
                // cell phone.
                val waPhone = user.whatsappNumber ?: cellPhone
                val sgPhone = user.signalNumber ?: cellPhone

                // Phone Contact
                var isMenuVisible by remember { mutableStateOf(false) }
                // The DropdownMenu is placed inside the button's content so that it opens anchored
                // to the icon.
                IconButton(onClick = {
                    isMenuVisible = true
                }) {
                    Icon(Icons.Filled.MoreVert, contentDescription = stringResource(R.string.general_more))

                    DropdownMenu(
                        expanded = isMenuVisible,
                        onDismissRequest = { isMenuVisible = false }
                    ) {
                        // The arguments are positional and several are Strings or String lambdas
                        // of the same type, so their order must match the parameter list exactly.
                        // A swap would still compile but would route numbers to the wrong channel.
                        DropdownMenuContent(
                            hasPhone,
                            user,
                            onCallClick,
                            phone,
                            cellPhone,
                            onSmsClick,
                            waPhone,
                            onWhatsAppClick,
                            sgPhone,
                            onSignalClick,
                            { isMenuVisible = false }
                        )
                    }
                }
            }
        }
    }
}

// Contact entries of the publisher menu: each shows only when the user allows that channel and a
// number is there for it, and picking one closes the menu.
@Composable
private fun ColumnScope.DropdownMenuContent(
    hasPhone: Boolean,
    user: SmpwUser,
    onCallClick: (String) -> Unit,
    phone: String?,
    cellPhone: String?,
    onSmsClick: (String) -> Unit,
    waPhone: String?,
    onWhatsAppClick: (String) -> Unit,
    sgPhone: String?,
    onSignalClick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // hasPhone already means phone is non-blank, but the compiler cannot see that through a
    // Boolean. The explicit null check lets phone smart-cast to String for onCallClick.
    if (hasPhone && phone != null) {
        // Each onClick runs its contact callback first and then onDismiss, so the menu closes
        // after the action has been handed off.
        DropdownMenuItem(
            text = ComposableSingletonsMyScheduleKt.lambda922854843,
            onClick = { onCallClick(phone); onDismiss() },
            trailingIcon = ComposableSingletonsMyScheduleKt.lambda388038591,
        )
    }
    // The SMS entry always uses the cell phone, never the main phone number, so a user with only a
    // main phone gets no SMS entry.
    if (user.smsMSG && !cellPhone.isNullOrBlank()) {
        DropdownMenuItem(
            text = ComposableSingletonsMyScheduleKt.lambda1852139506,
            onClick = { onSmsClick(cellPhone); onDismiss() },
            trailingIcon = ComposableSingletonsMyScheduleKt.lambdaNeg1005170442,
        )
    }
    // waPhone is the WhatsApp number, or the cell phone when that number is null. The entry needs
    // both the whatsAppMSG flag and a non-blank result.
    if (user.whatsAppMSG && !waPhone.isNullOrBlank()) {
        DropdownMenuItem(
            text = ComposableSingletonsMyScheduleKt.lambda2074051187,
            onClick = { onWhatsAppClick(waPhone); onDismiss() },
            trailingIcon = ComposableSingletonsMyScheduleKt.lambdaNeg783258761,
        )
    }
    // This follows the same rule as WhatsApp, with signalMSG and the Signal number falling back to
    // the cell phone.
    if (user.signalMSG && !sgPhone.isNullOrBlank()) {
        DropdownMenuItem(
            text = ComposableSingletonsMyScheduleKt.lambdaNeg1999004428,
            onClick = { onSignalClick(sgPhone); onDismiss() },
            trailingIcon = ComposableSingletonsMyScheduleKt.lambdaNeg561347080,
        )
    }
}
