/*
 * Empty composable lambdas that emit no UI, usable as blank screen or sheet content.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable

internal val emptyScreenContent1: @Composable ()
->Unit={}

internal val emptyScreenContent2: @Composable ()
->Unit={}

/**
 * Ignores its SheetState argument.
 */
internal val emptySheetContent: @Composable ColumnScope.(
SheetState)-> Unit={}
