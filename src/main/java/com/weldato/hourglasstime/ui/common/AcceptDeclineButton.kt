package com.weldato.hourglasstime.ui.common

import android.content.res.Configuration.UI_MODE_NIGHT_NO
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.content.res.Configuration.UI_MODE_TYPE_NORMAL
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MultiChoiceSegmentedButtonRow
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.theme.HGTheme

/**
 * Run the UI display for two connected toggle buttons to Accept/Decline an assignment.
 *
 * This display assumes the logic holds the source of truth for determining if it has been
 * accepted or declined,
 *
 * @param modifier Modifiers for the root
 * @param accepted True if accepted, false if declined, null if not confirmed
 * @param canDecline True if the user can decline, false if the assignment always accepted.
 * @param isLoading True if API interaction is currently occurring
 * @param acceptText Text to display for the Accept button
 * @param declineText Text to display for the Decline button
 * @param onAccept Lambda when the user selects the Accept button.
 * @param onDecline Lambda when the user selects the Decline button.
 */
@Composable
fun AcceptDeclineButtons(
    modifier: Modifier = Modifier,
    accepted: Boolean?,
    canDecline: Boolean,
    isLoading: Boolean = false,
    acceptText: String = stringResource(R.string.schedules_assignment_accept),
    declineText: String = stringResource(R.string.schedules_assignment_decline),
    onAccept: () -> Unit,
    onDecline: () -> Unit
) {
  // A multi-choice row is used although at most one button is ever checked, because accepted can
  // never make both accept and decline true.
  MultiChoiceSegmentedButtonRow(modifier) {
    // A null accepted makes both accept and decline false, so neither button shows as checked
    // until the caller confirms a choice.
    val accept = accepted == true
    val decline = accepted == false

    // If decline is present, there are two item shapes. Otherwise, only one
    val itemCount = if (canDecline) 2 else 1

    // The checked state comes only from accepted, so tapping here never toggles it locally. The
    // guard skips onAccept while loading and when already accepted, so tapping a checked button
    // does not fire the callback again.
    SegmentedButton(
        checked = accept,
        shape = SegmentedButtonDefaults.itemShape(0, itemCount),
        onCheckedChange = { if (!isLoading && !accept) onAccept() },
        enabled = !isLoading,
        colors = SegmentedButtonDefaults.colors(
            activeContainerColor = HGTheme.localColors.darkGreen,
            activeContentColor = Color.White,
            activeBorderColor = HGTheme.localColors.darkGreen,
            inactiveContainerColor = Color.Transparent,
            inactiveContentColor = MaterialTheme.colorScheme.onSurface,
            inactiveBorderColor = MaterialTheme.colorScheme.outline
        ),
        icon = {
          Icon(
              Icons.Default.CheckCircle,
              contentDescription = null,
              tint = if (accept) Color.White else HGTheme.localColors.darkGreen
          )
        },
        label = {
          Text(
              overflow = TextOverflow.Ellipsis,
              softWrap = false,
              maxLines = 1,
              text = acceptText
          )
        })
    // Without decline the accept button is item 0 of 1 and takes the full single-item shape rather
    // than a left-end shape.
    if (canDecline) {
      SegmentedButton(
          checked = decline,
          shape = SegmentedButtonDefaults.itemShape(1, itemCount),
          onCheckedChange = { if (!isLoading && !decline) onDecline() },
          enabled = !isLoading,
          colors = SegmentedButtonDefaults.colors(
              activeContainerColor = MaterialTheme.colorScheme.error,
              activeContentColor = MaterialTheme.colorScheme.onError,
              activeBorderColor = MaterialTheme.colorScheme.error,
              inactiveContainerColor = Color.Transparent,
              inactiveContentColor = MaterialTheme.colorScheme.onSurface,
              inactiveBorderColor = MaterialTheme.colorScheme.outline
          ),
          icon = {
            Icon(
                painter = painterResource(R.drawable.baseline_cancel_24),
                contentDescription = null,
                tint = if (decline) MaterialTheme.colorScheme.onError
                else MaterialTheme.colorScheme.error)
          },
          label = {
            Text(
                overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1, text = declineText)
          })
    }
  }
}

@Composable
fun AcceptDeclineButtons_Base_Preview() {
  var accepted by remember { mutableStateOf<Boolean?>(null) }

  // The trailing lambda is onDecline, so this first row is interactive and switches between accept
  // and decline in the preview.
  AcceptDeclineButtons(
      accepted = accepted, canDecline = true, onAccept = { accepted = true }) {
        accepted = false
      }
  AcceptDeclineButtons(accepted = true, canDecline = true, onAccept = {}) {}
  AcceptDeclineButtons(accepted = false, canDecline = true, onAccept = {}) {}
  // This covers the single-button layout used when the assignment cannot be declined.
  AcceptDeclineButtons(accepted = true, canDecline = false, onAccept = {}) {}
}

@Preview(
    name = "Light Mode",
    group = "Group 1",
    uiMode = UI_MODE_TYPE_NORMAL or UI_MODE_NIGHT_NO,
)
@Composable
fun AcceptDeclineButtons_LightMode_Preview() {
  PreviewHelper { AcceptDeclineButtons_Base_Preview() }
}

@Preview(
    name = "Dark Mode",
    group = "Group 2",
    uiMode = UI_MODE_TYPE_NORMAL or UI_MODE_NIGHT_YES,
)
@Composable
fun AcceptDeclineButtons_DarkMode_Preview() {
  PreviewHelper(true) { AcceptDeclineButtons_Base_Preview() }
}
