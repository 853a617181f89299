/*
 * Holds a composable lambda that draws the default Phone icon without a content description.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal val phoneIcon=@Composable {
Icon(Icons.Default.Phone,null) }
