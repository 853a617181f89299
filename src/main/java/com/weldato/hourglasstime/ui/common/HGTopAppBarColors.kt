/*
 * Supplies the top app bar colors used across screens.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Only the container color is overridden, to the surface color tinted for 2 dp elevation; every
 * other color keeps the Material 3 default.
 */
@Composable
fun hgTopAppBarColors(): TopAppBarColors = TopAppBarDefaults.topAppBarColors(
    containerColor = MaterialTheme.colorScheme.surfaceColorAtElevation(2.dp),
)
