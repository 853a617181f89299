/*
 * Defines the app's spacing and height tokens and hands them, together with HGColors, to
 * composables through static composition locals. DefaultTheme provides default instances of all
 * three and wraps the content in MaterialTheme with DarkColors or LightColors. The localColors,
 * localPaddings and localHeights getters read whatever the nearest provider set. Outside
 * DefaultTheme the locals fall back to the same defaults, so reads still return values.
 */
package com.weldato.hourglasstime.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.ui.utils.HGWindowSize

/**
 * Spacing steps used for paddings and gaps.
 */
data class HGPaddings(
    val veryTiny: Dp = 2.dp,
    val tiny: Dp = 4.dp,
    val xSmall: Dp = 6.dp,
    val verySmall: Dp = 6.dp,
    val small: Dp = 8.dp,
    val medium: Dp = 12.dp,
    val default: Dp = 16.dp,
    val large: Dp = 24.dp,
    val doubleDefault: Dp = 32.dp,
    val doubleLarge: Dp = 48.dp,
)

/**
 * Fixed heights of recurring elements.
 */
data class HGHeights(
    val listItemImageView: Dp = 40.dp,
)

/**
 * The app theme's tokens, read by composables through the current composition.
 */
object HGTheme {

    /**
     * With staticCompositionLocalOf, changing a provided value recomposes the whole subtree under
     * the provider instead of tracking individual readers. That suits tokens that rarely change.
     */
    val LocalColors = staticCompositionLocalOf { HGColors() }
    val LocalPaddings = staticCompositionLocalOf { HGPaddings() }
    val LocalHeights = staticCompositionLocalOf { HGHeights() }

    val localColors: HGColors
        @Composable
        @ReadOnlyComposable
        get() = LocalColors.current

    val localPaddings: HGPaddings
        @Composable
        @ReadOnlyComposable
        get() = LocalPaddings.current

    val localHeights: HGHeights
        @Composable
        @ReadOnlyComposable
        get() = LocalHeights.current

    /**
     * Provides the app's tokens and the Material 3 colour scheme (dark or light) to [content].
     */
    @Composable
    fun DefaultTheme(
        darkTheme: Boolean = isSystemInDarkTheme(),
        windowSize: HGWindowSize,
        content: @Composable () -> Unit,
    ) {
        CompositionLocalProvider(
            LocalColors provides HGColors(),
            LocalPaddings provides HGPaddings(),
            LocalHeights provides HGHeights(),
        ) {
            // darkTheme defaults to isSystemInDarkTheme(), so the colour scheme follows the system
            // setting unless a caller passes a value.
            MaterialTheme(
                colorScheme = if (darkTheme) DarkColors else LightColors,
                content = content,
            )
        }
    }
}
