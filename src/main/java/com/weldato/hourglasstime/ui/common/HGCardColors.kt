package com.weldato.hourglasstime.ui.common

import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DatePickerColors
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Cards take the surface color at 2.dp elevation, like the top app bar.
 */
@Composable
fun hgCardColors(): CardColors = CardDefaults.cardColors(
    containerColor = MaterialTheme.colorScheme.surfaceColorAtElevation(2.dp),
)

/**
 * Date pickers take the same surface color as cards and the top app bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun hgDatePickerColors(): DatePickerColors = DatePickerDefaults.colors(
    containerColor = MaterialTheme.colorScheme.surfaceColorAtElevation(2.dp),
)
