/*
 * Shows the warning drawable tinted with the theme's cleaning colour and labelled for
 * accessibility by the month-summary warning string. It takes no parameters, so its size and
 * placement come from the caller's layout.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.theme.HGTheme

@Composable
fun WarningIcon() {
    Icon(
        painter = painterResource(R.drawable.baseline_warning_amber_24),
        contentDescription = stringResource(R.string.docs_monthsummary_warning),
        tint = HGTheme.localColors.cleaning,
    )
}
