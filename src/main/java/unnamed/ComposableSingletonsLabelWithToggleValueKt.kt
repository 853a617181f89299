/*
 * Defines two composable ColumnScope lambdas that render LabelWithToggleValue with the fixed
 * values true and false; the remembered onCheckedChange ignores its argument, so the shown value
 * stays as passed.
 */
package unnamed

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal val lambda23988620: @Composable ColumnScope.() -> Unit = {
    LabelWithToggleValue(
        label = "Select",
        value = true,
        onCheckedChange = remember { { value: Boolean -> } }
    )
}
internal val lambda1946950837: @Composable ColumnScope.() -> Unit = {
    LabelWithToggleValue(
        label = "Select",
        value = false,
        onCheckedChange = remember { { value: Boolean -> } }
    )
}
