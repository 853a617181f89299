package com.weldato.hourglasstime.ui.common

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * The top bar's back button; its icon is backArrowIcon.
 */
@Composable
fun NavigationIconBack(onClick: () -> Unit) {
    IconButton(onClick = onClick, content = backArrowIcon)
}
