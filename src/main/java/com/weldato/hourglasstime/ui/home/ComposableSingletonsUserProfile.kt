/*
 * Holds fixed composable content pieces: button labels, dialog title and message text, list
 * dividers and an add-action row, each kept as a property so every read returns the same lambda
 * instance. No state is shared and nothing needs calling in order; strings are looked up with
 * stringResource each time the lambda composes, so they follow the current configuration.
 */
package com.weldato.hourglasstime.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.weldato.hourglasstime.R

// Shared, stateless composable content used by the user profile screen.
object `ComposableSingletons$UserProfile` {

    /**
     * The RowScope receiver fits row-based content slots such as Material 3 button content; this
     * shows the sign-out label.
     */
    internal val `lambda$168034684`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.form_button_signout))
    }

    internal val `lambda$1677135162`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.general_cancel))
    }

    /**
     * The no-receiver form suits plain slots such as a dialog title.
     */
    internal val `lambda$_1210274283`: @Composable () -> Unit = {
        Text(stringResource(R.string.popup_confirm_title))
    }

    internal val `lambda$1691759604`: @Composable () -> Unit = {
        Text(stringResource(R.string.login_signout_warning))
    }

    internal val `lambda$_649740410`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.popup_error_button_ok))
    }

    internal val `lambda$_1881101665`: @Composable () -> Unit = {
        Text(stringResource(R.string.popup_error_title_generic))
    }

    /**
     * A divider sized for LazyColumn or LazyRow item content; each divider property below is a
     * separate instance with identical output.
     */
    internal val `lambda$_1494995758`: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider()
    }

    internal val `lambda$_182507180`: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider()
    }

    internal val `lambda$620754989`: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider()
    }

    /**
     * The icon and then the semibold label are placed in the row in that order, both using the
     * add-publisher string.
     */
    internal val `lambda$_13103624`: @Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.Add,
            contentDescription = stringResource(R.string.nav_publishers_add)
        )
        Text(
            stringResource(R.string.nav_publishers_add),
            fontWeight = FontWeight.SemiBold
        )
    }

    internal val `lambda$1129981398`: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider()
    }

    internal val `lambda$_1852497320`: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider()
    }

    /**
     * Renders the same sign-out label as the first property, but as a distinct lambda object.
     */
    internal val `lambda$_881558391`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.form_button_signout))
    }
}
