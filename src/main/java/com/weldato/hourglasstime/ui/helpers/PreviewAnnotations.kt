package com.weldato.hourglasstime.ui.helpers

import android.content.res.Configuration
import androidx.compose.ui.tooling.preview.Preview

/**
 * Previews side by side in the light and the dark theme.
 */
@Preview(name = "Light", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_NO)
@Preview(name = "Dark", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
annotation class PreviewHgTheme

/**
 * Previews side by side in the light and the dark theme.
 */
@Preview(name = "Light", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_NO)
@Preview(name = "Dark", showBackground = true, uiMode = Configuration.UI_MODE_NIGHT_YES)
annotation class AppPreviewAnnotations
