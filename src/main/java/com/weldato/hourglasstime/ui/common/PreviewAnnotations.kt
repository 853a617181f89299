package com.weldato.hourglasstime.ui.common

import android.content.res.Configuration
import androidx.compose.ui.tooling.preview.Preview

/**
 * Preview in the light theme.
 */
@Preview(name = "Light", showBackground = true)
annotation class HGPreview

/**
 * Preview in the dark theme.
 */
@Preview(name = "Dark", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
annotation class HGDarkPreview

/**
 * Preview in the light theme only.
 */
@Preview(name = "Light", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_NO)
annotation class HGPreviewLight

/**
 * Previews side by side in the light and the dark theme.
 */
@Preview(name = "Light", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_NO)
@Preview(name = "Dark", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
annotation class Hg_PreviewLightDark

/**
 * Previews side by side in the light and the dark theme.
 */
@Preview(name = "Light", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_NO)
@Preview(name = "Dark", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
annotation class ThemePreviews
