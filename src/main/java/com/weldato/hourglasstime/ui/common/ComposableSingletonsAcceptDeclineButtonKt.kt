/*
 * Holds two static composable lambdas with a ColumnScope receiver; both ignore the scope and
 * render the same AcceptDeclineButtons_Base_Preview content.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

object ComposableSingletonsAcceptDeclineButtonKt {
    @JvmField
    val lambda1860165719: @Composable ColumnScope.() -> Unit = { AcceptDeclineButtons_Base_Preview() }

    @JvmField
    val lambda1926899935: @Composable ColumnScope.() -> Unit = { AcceptDeclineButtons_Base_Preview() }
}
