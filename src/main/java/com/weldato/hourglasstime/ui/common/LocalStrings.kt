/*
 * Holds default OK and Cancel texts and provides them through LocalStrings, a static composition
 * local that defaults to those texts.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Button texts shared by dialogs.
 */
@Suppress("PropertyName")
data class HGStrings(
    val Action_OK: String = "OK",
    val Action_Cancel: String = "Cancel",
)

val LocalStrings = staticCompositionLocalOf { HGStrings() }
