/*
 * Holds four composable lambdas, each showing one localized string in a Text and built once as an
 * object property. The two with a RowScope receiver fit row-based button content, while the two
 * without a receiver fit slots that take plain composable content.
 */
package com.weldato.hourglasstime.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.R

/**
 * Shared text contents for the buttons, title and code field label of `TwoFactorCodeDialog`.
 */
object `ComposableSingletons$TwoFactorCodeDialog` {
    /**
     * Reuses the OK string from the error popup.
     */
    internal val `lambda$_390695360`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.popup_error_button_ok))
    }

    internal val `lambda$19915006`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.general_cancel))
    }

    /**
     * Has no receiver, so it cannot be used as row content.
     */
    internal val `lambda$1334259545`: @Composable () -> Unit = {
        Text(stringResource(R.string.userinfo_tab_authentication))
    }

    internal val `lambda$_454941795`: @Composable () -> Unit = {
        Text(stringResource(R.string.pubtransfer_code))
    }
}
