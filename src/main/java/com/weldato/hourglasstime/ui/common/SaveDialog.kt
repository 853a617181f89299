package com.weldato.hourglasstime.ui.common

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.scaleIn
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.delay

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.theme.HGTheme

/**
 * SaveDialog
 *
 * A reusable, animated success dialog used to confirm that data has been saved.
 * Displays a green "done" icon in the center and an optional text label below it.
 * Automatically dismisses itself after a configurable duration.
 *
 * Animation sequence:
 *   1. Dialog opens instantly
 *   2. 200ms pause
 *   3. Icon scales in and expands vertically from the center (200ms delay, 1000ms duration)
 *   4. After [dismissInMills] ms, [onDismiss] is called
 *   5. If [autoCloseEnable], the dialog hides itself (visibility = false)
 *
 * ─── Parameters ──────────────────────────────────────────────────────────────
 *
 * @param title
 *   [String?] Text displayed below the icon, also used as the icon's content description.
 *   - Default: stringResource(R.string.message_submit_success)
 *   - Pass null to show only the icon with no label
 *
 * @param dismissInMills
 *   [Long] How many milliseconds to wait, once the icon starts to appear, before dismissing.
 *   - Default: 1500L (1.5 seconds)
 *
 * @param autoCloseEnable
 *   [Boolean] If true, sets the internal visibility flag to false after dismiss,
 *   causing the dialog to stop rendering.
 *   - Default: false (caller is responsible for hiding the dialog via onDismiss)
 *
 * @param onDismiss
 *   [() -> Unit] Called after [dismissInMills] elapses, and also as the dialog's
 *   dismiss request (e.g. back press or tap outside).
 */
@Composable
fun SaveDialog(
    title: String? = stringResource(R.string.message_submit_success),
    dismissInMills: Long = 1500L,
    autoCloseEnable: Boolean = false,
    onDismiss: () -> Unit = {}
) {

    // Only the timer clears this, and only with autoCloseEnable; nothing sets it back to true.
    var visibility by remember { mutableStateOf(true) }
    // Starts false so AnimatedVisibility sees a false-to-true change and plays the enter
    // animation; starting true would show the icon without animating.
    var visibilityState by remember { mutableStateOf(false) }

    if(visibility) {
        // Back press or tapping outside also calls onDismiss, so it can run besides the timed
        // call.
        Dialog(onDismissRequest = onDismiss) {
            Card {
                Box(Modifier.size(160.dp)){
                    // Each enter spec waits 200 ms after the flip, then runs 1000 ms, so the icon
                    // grows from about 400 ms to 1400 ms after opening.
                    androidx.compose.animation.AnimatedVisibility(
                        visible = visibilityState,
                        modifier = Modifier.align(Alignment.Center),
                        enter = scaleIn(tween(1000, 200), 0f) + expandVertically(tween(1000, 200), Alignment.CenterVertically)
                    ) {
                        Column(
                            Modifier.padding(horizontal = HGTheme.localPaddings.doubleDefault),
                            Arrangement.Center,
                            Alignment.CenterHorizontally
                        ) {
                            // The title doubles as content description; null leaves the icon
                            // without one.
                            Icon(
                                painterResource(R.drawable.done_outline),
                                title,
                                Modifier.size(96.dp),
                                tint = HGTheme.localColors.darkGreen
                            )
                            Spacer(Modifier.height(HGTheme.localPaddings.default))
                        }
                    }
                    // Outside AnimatedVisibility, so the label shows at once at the card's bottom
                    // while the icon animates.
                    if(title != null) {
                        Text(
                            text = title,
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .padding(HGTheme.localPaddings.default),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
        }
    }

    // Keyed on visibilityState: the first run flips it to true, which restarts the effect into the
    // else branch. onDismiss therefore fires 200 + dismissInMills ms after opening, 1700 ms with
    // the defaults. The key never returns to false, so the timed call runs once per composition.
    LaunchedEffect(visibilityState){
        if(!visibilityState) {
            delay(200)
            visibilityState = true
        }else{
            delay(dismissInMills)
            onDismiss()
            if(autoCloseEnable) visibility = false
        }
    }
}

@HGPreviewLight
@Composable
fun SaveDialog_Preview() {
    PreviewHelper {
        SaveDialog()
    }
}

@HGPreviewLight
@Composable
fun SaveDialog_PreviewNoTitle() {
    PreviewHelper {
        SaveDialog(title = null)
    }
}
