/*
 * Defines the app's palette: standalone named colors for categories, indicators and map overlays,
 * then one Material 3 role color for each light and dark slot, which are assembled at the end into
 * the LightColors and DarkColors schemes. Each hex literal is ARGB with the alpha byte first, so
 * FF values are fully opaque. Top-level vals in one file are initialized in textual order. Each
 * scheme must therefore stay below the role colors it reads; a val that reads one declared later
 * would see an uninitialized field.
 */
package com.weldato.hourglasstime.ui.theme

import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color

/**
 * hgBrown feeds md_theme_light_primary and, through it, md_theme_dark_primary. Changing it
 * recolors primary in both schemes.
 */
internal val hgBrown = Color(0xFF9E8B5E)
internal val hgDarkBlue = Color(0xFF3D4248)
private val hgCyanBlue = Color(0xFF171B21)
internal val treasures = Color(0xFF626262)
internal val treasures2024 = Color(0xFF3A6773)
internal val applyFieldMinistry = Color(0xFF946F2B)
internal val livingAsChristians = Color(0xFF842F2A)
internal val weekendMeeting = Color(0xFF5D719E)
/**
 * The uppercase 0X prefix is the same hex literal form as 0x, so this is an opaque color like its
 * neighbours.
 */
internal val avAttendant = Color(0XFF6D9E6F)
/**
 * pioneerIndicator holds the same value as weekendMeeting but is a separate constant, so editing
 * one leaves the other unchanged.
 */
internal val pioneerIndicator = Color(0xFF5D719E)
internal val cleaning = Color(0xFFEED202)
internal val conductFS = Color(0xFF553F84)
internal val publicWitnessing = Color(0xFF516DA2)
internal val reader = Color(0xFF942926)
internal val reportUpdated = Color(0xFF228B22)
internal val emergency = Color(0xFFE04F39)

internal val hgDarkGreen = Color(0xFF018820)
/**
 * This overload takes red, green, blue and alpha as 0–255 integers. Alpha 128 gives about 50%
 * opacity here and the stroke's 200 about 78%, so the outline draws more solid than the fill
 * beneath it.
 */
internal val googleMapFillColor = Color(155, 191, 244, 128)
internal val googleMapStrokeColor = Color(74, 128, 245, 200)
/**
 * Color.value is the packed ULong form of a color, and Color(ULong) wraps it back, so this yields
 * the same color as Color.Blue.
 */
internal val pendingColor = Color(Color.Blue.value)
internal val pink = Color(0xFFFF375F)
internal val orange = Color(0xFFFF9F0A)
internal val midGreen = Color(0xFF30D158)
internal val hgMemorial = Color(0xFF880808)
internal val maintenance = Color(0xFFFF5F15)
internal val customAssignment = Color(0xFFC4CCC3)


/**
 * Light role colors, one per ColorScheme slot. Each on- color is the content drawn over the
 * matching base role, so changing one side without the other can hurt contrast.
 */
val md_theme_light_primary = hgBrown
val md_theme_light_onPrimary = Color(0xFFFFFFFF)
val md_theme_light_primaryContainer = Color(0xFFFFDF93)
val md_theme_light_onPrimaryContainer = Color(0xFF241A00)
val md_theme_light_secondary = Color(0xFFBFB5B3)
val md_theme_light_onSecondary = Color(0xFFFFFFFF)
val md_theme_light_secondaryContainer = Color(0xFFF3E1BB)
val md_theme_light_onSecondaryContainer = Color(0xFF231A04)
val md_theme_light_tertiary = Color(0xFF486549)
val md_theme_light_onTertiary = Color(0xFFFFFFFF)
val md_theme_light_tertiaryContainer = Color(0xFFCAEBC7)
val md_theme_light_onTertiaryContainer = Color(0xFF05210A)
val md_theme_light_error = Color(0xFFBA1A1A)
val md_theme_light_errorContainer = Color(0xFFFFDAD6)
val md_theme_light_onError = Color(0xFFFFFFFF)
val md_theme_light_onErrorContainer = Color(0xFF410002)
val md_theme_light_background = Color(0xFFFFFBFF)
val md_theme_light_onBackground = Color(0xFF1E1B16)
val md_theme_light_surface = Color(0xFFFFFBFF)
val md_theme_light_onSurface = Color(0xFF1E1B16)
val md_theme_light_surfaceVariant = Color(0xFFECE1CF)
val md_theme_light_onSurfaceVariant = Color(0xFF4C4639)
val md_theme_light_outline = Color(0xFF7E7667)
val md_theme_light_inverseOnSurface = Color(0xFFF7F0E7)
val md_theme_light_inverseSurface = Color(0xFF33302A)
val md_theme_light_inversePrimary = Color(0xFFEDC148)
val md_theme_light_shadow = Color(0xFF000000)
val md_theme_light_surfaceTint = Color(0xFF765B00)
val md_theme_light_outlineVariant = Color(0xFFCFC5B4)
val md_theme_light_scrim = Color(0xFF000000)

/**
 * Dark primary reuses the light value, so both themes share hgBrown as primary. Most other dark
 * roles take their own values.
 */
val md_theme_dark_primary = md_theme_light_primary
val md_theme_dark_onPrimary = Color(0xFFFFFFFF)
val md_theme_dark_primaryContainer = Color(0xFF594400)
val md_theme_dark_onPrimaryContainer = Color(0xFFFFDF93)
val md_theme_dark_secondary = Color(0xFFBFB5B3)
val md_theme_dark_onSecondary = Color(0xFF392F15)
val md_theme_dark_secondaryContainer = Color(0xFF51462A)
val md_theme_dark_onSecondaryContainer = Color(0xFFF3E1BB)
val md_theme_dark_tertiary = Color(0xFFAECFAC)
val md_theme_dark_onTertiary = Color(0xFF1A361E)
val md_theme_dark_tertiaryContainer = Color(0xFF314D33)
val md_theme_dark_onTertiaryContainer = Color(0xFFCAEBC7)
val md_theme_dark_error = Color(0xFFFFB4AB)
val md_theme_dark_errorContainer = Color(0xFF93000A)
val md_theme_dark_onError = Color(0xFF690005)
val md_theme_dark_onErrorContainer = Color(0xFFFFDAD6)
val md_theme_dark_background = Color(0xFF1E1B16)
val md_theme_dark_onBackground = Color(0xFFE9E1D9)
val md_theme_dark_surface = Color(0xFF1E1B1D)
val md_theme_dark_onSurface = Color(0xFFE9E1D9)
val md_theme_dark_surfaceVariant = Color(0xFF4C4639)
val md_theme_dark_onSurfaceVariant = Color(0xFFCFC5B4)
val md_theme_dark_outline = Color(0xFF989080)
val md_theme_dark_inverseOnSurface = Color(0xFF1E1B16)
val md_theme_dark_inverseSurface = Color(0xFFE9E1D9)
val md_theme_dark_inversePrimary = Color(0xFF765B00)
val md_theme_dark_shadow = Color(0xFF000000)
val md_theme_dark_surfaceTint = Color(0xFFEDC148)
val md_theme_dark_outlineVariant = Color(0xFF4C4639)
val md_theme_dark_scrim = Color(0xFF000000)

/**
 * seed repeats hgBrown's literal but is its own constant. Neither scheme below reads it.
 */
val seed = Color(0xFF9E8B5E)
/**
 * The leading arguments are positional and rely on lightColorScheme's parameter order: primary,
 * onPrimary, primaryContainer, onPrimaryContainer, inversePrimary, then secondary, tertiary,
 * background, surface and inverse groups. Every parameter is a Color, so a reordering still
 * compiles but silently swaps roles. Named arguments start at error. md_theme_dark_primary fills
 * primary, and it holds the same value as the light primary. Roles not passed keep the library
 * defaults.
 */
val LightColors = lightColorScheme(
    md_theme_dark_primary,
    md_theme_light_onPrimary,
    md_theme_light_primaryContainer,
    md_theme_light_onPrimaryContainer,
    md_theme_light_inversePrimary,
    md_theme_light_secondary,
    md_theme_light_onSecondary,
    md_theme_light_secondaryContainer,
    md_theme_light_onSecondaryContainer,
    md_theme_light_tertiary,
    md_theme_light_onTertiary,
    md_theme_light_tertiaryContainer,
    md_theme_light_onTertiaryContainer,
    md_theme_light_background,
    md_theme_light_onBackground,
    md_theme_light_surface,
    md_theme_light_onSurface,
    md_theme_light_surfaceVariant,
    md_theme_light_onSurfaceVariant,
    md_theme_light_surfaceTint,
    md_theme_light_inverseSurface,
    md_theme_light_inverseOnSurface,
    error = md_theme_light_error,
    onError = md_theme_light_onError,
    errorContainer = md_theme_light_errorContainer,
    onErrorContainer = md_theme_light_onErrorContainer,
    outline = md_theme_light_outline,
    outlineVariant = md_theme_light_outlineVariant,
    scrim = md_theme_light_scrim
)

/**
 * Every argument here is named, so order does not matter. The dark scheme sets the same roles as
 * LightColors, taking each from its md_theme_dark_ counterpart.
 */
val DarkColors = darkColorScheme(
    primary = md_theme_dark_primary,
    onPrimary = md_theme_dark_onPrimary,
    primaryContainer = md_theme_dark_primaryContainer,
    onPrimaryContainer = md_theme_dark_onPrimaryContainer,
    inversePrimary = md_theme_dark_inversePrimary,
    secondary = md_theme_dark_secondary,
    onSecondary = md_theme_dark_onSecondary,
    secondaryContainer = md_theme_dark_secondaryContainer,
    onSecondaryContainer = md_theme_dark_onSecondaryContainer,
    tertiary = md_theme_dark_tertiary,
    onTertiary = md_theme_dark_onTertiary,
    tertiaryContainer = md_theme_dark_tertiaryContainer,
    onTertiaryContainer = md_theme_dark_onTertiaryContainer,
    background = md_theme_dark_background,
    onBackground = md_theme_dark_onBackground,
    surface = md_theme_dark_surface,
    onSurface = md_theme_dark_onSurface,
    surfaceVariant = md_theme_dark_surfaceVariant,
    onSurfaceVariant = md_theme_dark_onSurfaceVariant,
    surfaceTint = md_theme_dark_surfaceTint,
    inverseSurface = md_theme_dark_inverseSurface,
    inverseOnSurface = md_theme_dark_inverseOnSurface,
    error = md_theme_dark_error,
    onError = md_theme_dark_onError,
    errorContainer = md_theme_dark_errorContainer,
    onErrorContainer = md_theme_dark_onErrorContainer,
    outline = md_theme_dark_outline,
    outlineVariant = md_theme_dark_outlineVariant,
    scrim = md_theme_dark_scrim
)
