package unnamed

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * Starts with nothing selected and optional; the remembered state survives recomposition, and
 * onSelect writes back the picked value, including null.
 */
internal val lambda1304455288: @Composable ColumnScope.() -> Unit = {
    val selected = remember { mutableStateOf<String?>(null) }
    LabelWithSelectableValue(
        label = "Select",
        selected = selected.value,
        mapper = { item -> item },
        options = listOf("One", "Two", "Three"),
        required = false,
        onSelect = { value: String? -> selected.value = value }
    )
}
/**
 * Same as above but required, with "One" preselected.
 */
internal val lambda1857321415: @Composable ColumnScope.() -> Unit = {
    val selected = remember { mutableStateOf<String?>("One") }
    LabelWithSelectableValue(
        label = "Select",
        selected = selected.value,
        mapper = { item -> item },
        options = listOf("One", "Two", "Three"),
        required = true,
        onSelect = { value: String? -> selected.value = value }
    )
}
/**
 * Filtering always starts from the full remembered list, so typing "t" leaves "Two" and "Three"
 * (case ignored), and a null text restores all three. Keying the callback on initial keeps the
 * same instance across recompositions.
 */
internal val lambda724130822: @Composable ColumnScope.() -> Unit = {
    val initial = remember { listOf("One", "Two", "Three") }
    val items = remember { mutableStateOf(initial) }
    val selected = remember { mutableStateOf<String?>("One") }
    val filter = remember { mutableStateOf<String?>(null) }
    LabelWithSelectableValue(
        label = "Select",
        selected = selected.value,
        filter = filter.value,
        options = items.value,
        mapper = { item -> item },
        onFilter = remember(initial) {
            { text: String? ->
                filter.value = text
                // Narrow the initial options to those containing the text, ignoring case
                items.value =
                    if (text == null) initial
                    else initial.filter { item ->
                        item.contains(
                            text,
                            ignoreCase = true
                        )
                    }
            }
        },
        required = true,
        onSelect = { value: String? -> selected.value = value }
    )
}
