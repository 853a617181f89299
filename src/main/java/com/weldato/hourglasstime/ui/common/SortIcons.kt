/*
 * Two composables drawing the upward and downward arrow drawables as icons; each passes a null
 * content description, so accessibility services treat them as decorative.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import com.weldato.hourglasstime.R

@Composable
fun ArrowUpIcon() {
    Icon(
        painter = painterResource(id = R.drawable.baseline_arrow_upward_24),
        contentDescription = null
    )
}

@Composable
fun ArrowDownIcon() {
    Icon(
        painter = painterResource(id = R.drawable.baseline_arrow_downward_24),
        contentDescription = null
    )
}
