/*
 * Holds ready-made composable content for buttons, dialog text and contact options. That content
 * is text labels from platform and app string resources, plus icons for call, SMS, WhatsApp and
 * Signal. Each entry is a val on an object, so it is built once and every caller gets the same
 * lambda instance across recompositions. Entries with a RowScope receiver fit slots that supply a
 * row scope, such as Material 3 button content; the rest fit plain composable slots. None takes
 * parameters or reads state, and stringResource resolves each label at composition time.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.R

internal object ComposableSingletonsMyScheduleKt {
  /**
   * Uses the platform's android.R strings rather than the app's R, so the label follows the system
   * translation.
   */
  internal val lambda292059490: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(android.R.string.ok))
  }

  internal val lambdaNeg1631190940: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(android.R.string.cancel))
  }

  internal val lambda861066128: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.general_remove))
  }

  internal val lambdaNeg1399613556: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.circuit_join_button))
  }

  /**
   * Same text as the entry above but without the RowScope receiver, for slots that take a plain
   * composable.
   */
  internal val lambda1057675034: @Composable () -> Unit = {
    Text(text = stringResource(R.string.circuit_join_button))
  }

  // Renders nothing.
  internal val lambda285950230: @Composable () -> Unit = {
  }

  internal val lambda619654933: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.general_cancel))
  }

  internal val lambda879144771: @Composable () -> Unit = {
    Text(text = stringResource(R.string.smpw_remove_assignment))
  }

  internal val lambda1602435204: @Composable () -> Unit = {
    Text(text = stringResource(R.string.popup_confirm_general))
  }

  internal val lambdaNeg1519599057: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.general_remove))
  }

  internal val lambda848622718: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.general_cancel))
  }

  internal val lambda1028581810: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.popup_error_button_ok))
  }

  internal val lambda922854843: @Composable () -> Unit = {
    Text(text = stringResource(R.string.general_phone))
  }

  /**
   * A null content description marks the icon as decorative, so accessibility services skip it;
   * the icons below do the same.
   */
  internal val lambda388038591: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Call, null)
  }

  internal val lambda1852139506: @Composable () -> Unit = {
    Text(text = stringResource(R.string.smpw_sms))
  }

  /**
   * Loads a drawable resource through painterResource, unlike the call icon, which comes from the
   * Icons vector set.
   */
  internal val lambdaNeg1005170442: @Composable () -> Unit = {
    Icon(painter = painterResource(R.drawable.sms_24dp), null)
  }

  internal val lambda2074051187: @Composable () -> Unit = {
    Text(text = stringResource(R.string.smpw_whatsapp))
  }

  internal val lambdaNeg783258761: @Composable () -> Unit = {
    Icon(painter = painterResource(R.drawable.whatsapp), null)
  }

  internal val lambdaNeg1999004428: @Composable () -> Unit = {
    Text(text = stringResource(R.string.smpw_signal))
  }

  internal val lambdaNeg561347080: @Composable () -> Unit = {
    Icon(painter = painterResource(R.drawable.signal), null)
  }
}
