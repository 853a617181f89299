/*
 * Holds fixed composable content for the absence view: title text, a delete icon, and confirm and
 * cancel labels. Because they are vals on an object, each lambda is built once and reused rather
 * than rebuilt on every recomposition.
 */
package com.weldato.hourglasstime.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.R

object `ComposableSingletons$AbsenceView` {
    internal val `lambda$_1156039366`: @Composable () -> Unit = {
        Text(stringResource(R.string.schedules_absence_title))
    }
    /**
     * The localized delete label is passed as the icon's content description, so accessibility
     * services can announce it.
     */
    internal val `lambda$1740879848`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete,
            stringResource(R.string.general_delete)
        )
    }
    /**
     * Uses the platform's own ok string rather than an app resource, so the device supplies its
     * wording.
     */
    internal val `lambda$457394847`: @Composable RowScope.() -> Unit = {
        Text(stringResource(android.R.string.ok))
    }
    internal val `lambda$1977663325`: @Composable RowScope.() -> Unit = {
        Text(stringResource(android.R.string.cancel))
    }
}
