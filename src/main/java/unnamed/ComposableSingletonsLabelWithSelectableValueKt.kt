/*
 * Holds three composable ColumnScope lambdas that each render LabelWithSelectableValue over the
 * options One, Two and Three. Each keeps its selection in remembered state that onSelectChange
 * writes back, so the next recomposition shows the new value. They differ in starting state: no
 * selection, One selected, and One selected with a search filter that rebuilds the option list.
 */
package unnamed

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * Starts with a null selection; textFor turns null into an empty string through orEmpty.
 */
internal val lambda1304455288: @Composable ColumnScope.() -> Unit = {
    val selected = remember { mutableStateOf<String?>(null) }
    LabelWithSelectableValue(
        label = "Select",
        value = selected.value,
        textFor = { item -> item.orEmpty() },
        availableValues = listOf("One", "Two", "Three"),
        onSelectChange = { value: String? -> selected.value = value }
    )
}
internal val lambda1857321415: @Composable ColumnScope.() -> Unit = {
    val selected = remember { mutableStateOf<String?>("One") }
    LabelWithSelectableValue(
        label = "Select",
        value = selected.value,
        textFor = { item -> item.orEmpty() },
        availableValues = listOf("One", "Two", "Three"),
        onSelectChange = { value: String? -> selected.value = value }
    )
}
/**
 * Filtering always starts from the remembered initial list, not the current items, so shortening
 * the text widens the results again; for example "t" keeps Two and Three, and null restores all
 * three.
 */
internal val lambda724130822: @Composable ColumnScope.() -> Unit = {
    val initial = remember { listOf("One", "Two", "Three") }
    val items = remember { mutableStateOf(initial) }
    val selected = remember { mutableStateOf<String?>("One") }
    val filter = remember { mutableStateOf<String?>(null) }
    LabelWithSelectableValue(
        label = "Select",
        value = selected.value,
        searchText = filter.value,
        availableValues = items.value,
        textFor = { item -> item.orEmpty() },
        onSearchText = remember(initial) {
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
        onSelectChange = { value: String? -> selected.value = value }
    )
}
