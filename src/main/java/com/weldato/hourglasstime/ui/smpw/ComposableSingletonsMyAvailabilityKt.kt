/*
 * Holds one shared instance of each fixed composable slot used by the availability screens: icons,
 * field labels and dialog button contents. Each property wraps a block in composableLambdaInstance
 * with its own key and tracked set to false. The instance is built once, when the object is first
 * accessed, and is then reused wherever the property is read. The blocks capture no outer values
 * and read only string and drawable resources. Plain slots are cast to a zero-argument composable
 * type, while row contents go through asReceiverLambda to become RowScope receiver lambdas.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.theme.HGTheme

// A cast of a ComposableLambda to a receiver lambda type fails (Kotlin's cast check counts it as a
// two-argument function); this hands it over unchecked.
@Suppress("UNCHECKED_CAST") private fun <T> ComposableLambda.asReceiverLambda(): T = this as T

// Cached composable lambdas for the MyAvailability screens (icons, labels and dialog buttons).
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$MyAvailability` {
    /**
     * The first argument is the key Compose uses to identify this lambda's group. Every key in
     * this object is distinct, so keep new keys unique.
     */
    internal val `lambda$1519947806`: @Composable () -> Unit =
        composableLambdaInstance(
            1519947806,
            false,
            @Composable {
                // The string resource is the icon's content description, so accessibility services
                // announce it for this otherwise textless icon.
                Icon(Icons.Default.Add, stringResource(R.string.nav_publishers_add))
            }
        ) as @Composable () -> Unit

    internal val `lambda$590483502`: @Composable () -> Unit =
        composableLambdaInstance(
            590483502,
            false,
            @Composable {
                Icon(painterResource(R.drawable.save), stringResource(R.string.nav_publishers_add))
            }
        ) as @Composable () -> Unit

    internal val `lambda$1016252435`: @Composable () -> Unit =
        composableLambdaInstance(
            1016252435,
            false,
            @Composable {
                Text(stringResource(R.string.general_publisher))
            }
        ) as @Composable () -> Unit

    internal val `lambda$1578659028`: @Composable () -> Unit =
        composableLambdaInstance(
            1578659028,
            false,
            @Composable {
                Text(stringResource(R.string.schedules_public_witnessing_shift))
            }
        ) as @Composable () -> Unit

    internal val `lambda$1852775074`: @Composable () -> Unit =
        composableLambdaInstance(
            1852775074,
            false,
            @Composable {
                Text(stringResource(R.string.userinfo_emergency_notes))
            }
        ) as @Composable () -> Unit

    /**
     * Declared with a RowScope receiver so it fits Row-scoped content slots. The plain as cast
     * used for the zero-argument slots would fail for this type, so asReceiverLambda is used
     * instead.
     */
    internal val `lambda$530931649`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            530931649,
            false,
            @Composable fun RowScope.() {
                // android.R.string.ok comes from the platform's resources rather than the app's R,
                // so the app's own string files do not supply this text.
                Text(stringResource(android.R.string.ok))
            }
        ).asReceiverLambda()

    /**
     * Uses the platform cancel string, while the slot in lambda$1293110482 uses the app's own
     * general_cancel.
     */
    internal val `lambda$-1832910013`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -1832910013,
            false,
            @Composable fun RowScope.() {
                Text(stringResource(android.R.string.cancel))
            }
        ).asReceiverLambda()

    internal val `lambda$1673886432`: @Composable () -> Unit =
        composableLambdaInstance(
            1673886432,
            false,
            @Composable {
                // The description reuses general_delete, the same string shown as text by
                // lambda$2070971693.
                Icon(Icons.Default.Delete, stringResource(R.string.general_delete))
            }
        ) as @Composable () -> Unit

    internal val `lambda$136144321`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            136144321,
            false,
            @Composable fun RowScope.() {
                Text(stringResource(R.string.general_remove))
            }
        ).asReceiverLambda()

    internal val `lambda$1293110482`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            1293110482,
            false,
            @Composable fun RowScope.() {
                Text(stringResource(R.string.general_cancel))
            }
        ).asReceiverLambda()

    internal val `lambda$2070971693`: @Composable () -> Unit =
        composableLambdaInstance(
            2070971693,
            false,
            @Composable {
                Text(stringResource(R.string.general_delete))
            }
        ) as @Composable () -> Unit

    internal val `lambda$413965452`: @Composable () -> Unit =
        composableLambdaInstance(
            413965452,
            false,
            @Composable {
                Text(stringResource(R.string.popup_confirm_general))
            }
        ) as @Composable () -> Unit

    /**
     * Unlike the other receiver lambdas here, this one places three children side by side in the
     * row: an icon, a gap and a label.
     */
    internal val `lambda$-604932847`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -604932847,
            false,
            @Composable fun RowScope.() {
                // A null description marks the icon as decorative, because the Text after it
                // already carries the label for accessibility.
                Icon(painterResource(R.drawable.baseline_cancel_24), null)
                // Modifier.size sets both width and height to the theme's tiny padding, so the gap
                // between icon and label equals that padding.
                Spacer(Modifier.size(HGTheme.localPaddings.tiny))
                Text(stringResource(R.string.general_cancel))
            }
        ).asReceiverLambda()

    /**
     * Same content as lambda$530931649, but a separate instance with its own key.
     */
    internal val `lambda$-667979620`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -667979620,
            false,
            @Composable fun RowScope.() {
                Text(stringResource(android.R.string.ok))
            }
        ).asReceiverLambda()

    /**
     * Same content as lambda$-1832910013, but a separate instance with its own key.
     */
    internal val `lambda$-241425122`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -241425122,
            false,
            @Composable fun RowScope.() {
                Text(stringResource(android.R.string.cancel))
            }
        ).asReceiverLambda()
}
