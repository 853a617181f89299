/*
 * Keeps the donate screen's reusable button content as object-held composable values, each built
 * once on first access.
 */
package com.weldato.hourglasstime.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.R

object `ComposableSingletons$DonateScreen` {
    internal val `lambda$724034050`: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.www_donate_button)
        )
    }
    /**
     * Empty RowScope content: invoking it adds nothing to the row.
     */
    internal val `lambda$_1009581321`: @Composable RowScope.() -> Unit = {
    }
    /**
     * Shows the same donate label as above, but with a RowScope receiver, so it can fill row-typed
     * slots.
     */
    internal val `lambda$_415297941`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(id = R.string.www_donate_button)
        )
    }
}
