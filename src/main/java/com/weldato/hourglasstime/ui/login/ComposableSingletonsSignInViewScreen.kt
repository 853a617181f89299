/*
 * Keeps one composable lambda that draws the localized decline text, built once as an object
 * property and reused.
 */
package com.weldato.hourglasstime.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.R

/**
 * Shared text content for the decline button in `SignInViewScreen`.
 */
object `ComposableSingletons$SignInViewScreen` {
    /**
     * The RowScope receiver lets it be passed as button row content.
     */
    internal val `lambda$_266797905`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.general_no_thanks))
    }
}
