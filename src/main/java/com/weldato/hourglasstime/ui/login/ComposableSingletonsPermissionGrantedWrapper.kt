package com.weldato.hourglasstime.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.R

/**
 * Shared text contents for the buttons and the explanation of the push notification
 * permission prompt in `PermissionGrantedWrapper`.
 */
object `ComposableSingletons$PermissionGrantedWrapper` {
    /**
     * One shared instance, so every recomposition passes the same lambda. The RowScope receiver
     * suits Row-based slots such as button content.
     */
    internal val `lambda$_504075402`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.popup_error_button_ok))
    }

    internal val `lambda$1128013434`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.general_no_thanks))
    }

    /**
     * Takes no receiver, so it fits plain content slots like a dialog body.
     */
    internal val `lambda$1428936331`: @Composable () -> Unit = {
        Text(stringResource(R.string.mobile_push_notification_explanation))
    }
}
