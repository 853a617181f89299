/*
 * Shows a regular pioneer summary as a column of label/value rows, then an animated progress bar
 * when the quota is positive. RPSummaryView reads the summary's fields, turns the numbers into
 * text and hands each pair to RPItem. RPProgressIndicator gets the ratio of hours to quota,
 * animates the bar from zero toward it, and colors it red until the ratio reaches one.
 */
package com.weldato.hourglasstime.ui.congregation.reports

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.RegularPioneerSummary
import com.weldato.hourglasstime.ui.theme.HGTheme

/**
 * Display a regular pioneer summary
 */
@Composable
fun RPSummaryView(
    rpSummary: RegularPioneerSummary,
    padding: PaddingValues
) {
    Column(
        modifier = Modifier.padding(padding)
    ) {
        // Pio start
        RPItem(
            label = stringResource(R.string.regpio_start_date),
            value = rpSummary.piostart
        )
        // Hour quota
        RPItem(
            label = stringResource(R.string.regpio_hour_quota),
            value = rpSummary.quota.toString()
        )

        // Actual hours
        RPItem(
            label = stringResource(R.string.regpio_actual_hours),
            value = rpSummary.hours.toString()
        )

        // Difference
        // If the difference is negative, we show it in red
        RPItem(
            label = stringResource(R.string.regpio_difference),
            value = rpSummary.difference.toString(),
            color = if (rpSummary.difference < 0) Color.Red else Color.Unspecified
        )
        // Hours to reach quota
        RPItem(
            label = stringResource(R.string.regpio_hours_remaining),
            value = rpSummary.hourstoquota.toString()
        )
        // Guards the division below, so a zero quota never reaches it and no progress bar is
        // drawn.
        if (rpSummary.quota > 0) {
            Spacer(Modifier.height(HGTheme.localPaddings.doubleDefault))
            // Progress indicator showing how many hours the RP reached
            Row(Modifier.fillMaxWidth()) {
                val hours = rpSummary.hours
                // The quota is made a Float so the ratio keeps its fraction: 30 hours against a
                // quota of 50 gives 0.6, not 0.
                RPProgressIndicator(hours / rpSummary.quota.toFloat())
            }
        }
    }
}

@Composable
private fun RPItem(
    label: String,
    value: String?,
    color: Color = Color.Unspecified
) {
    // Label and value share the row 40/60 by weight, so all rows line up in two columns.
    Row(Modifier.fillMaxWidth()) {
        Text(
            label,
            modifier = Modifier
                .weight(0.4f)
                .padding(HGTheme.localPaddings.tiny)
        )
        // A null value shows as empty text, which keeps the row and its label in place.
        Text(
            value ?: "",
            modifier = Modifier
                .weight(0.6f)
                .padding(HGTheme.localPaddings.tiny),
            color = color
        )
    }
}

@Composable
private fun RPProgressIndicator(progress: Float) {
    // The target starts at 0 so that on first display the bar grows from empty instead of
    // appearing full.
    val currentProgress = remember { mutableFloatStateOf(0F) }

    // Moves the displayed value toward the target over 1500 ms each time the target changes.
    val progressAnimation by animateFloatAsState(
        targetValue = currentProgress.floatValue,
        animationSpec = tween(durationMillis = 1500),
        label = ""
    )

    // Keyed on progress, so a new ratio sets a new target and starts a fresh animation from the
    // value currently shown.
    LaunchedEffect(progress) {
        currentProgress.floatValue = progress
    }

    // At 0.6 the bar is red; at a ratio of 1 or more, for example 60 hours against 50, it takes
    // the theme's brown.
    LinearProgressIndicator(
        progress = { progressAnimation },
        modifier = Modifier
            .fillMaxWidth()
            .height(24.dp)
            .padding(horizontal = 16.dp, vertical = 0.dp)
            .clip(RoundedCornerShape(20.dp)),
        color = if (progress < 1f) Color.Red else HGTheme.localColors.hgBrown // If hours are less < quota, show red bar
    )

}
