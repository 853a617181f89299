/*
 * Three overloads of a generic composable show a full-width row with a label over the current
 * value's text. They share one flow. Tapping the row sets a local remembered flag, and while that
 * flag is true a BaseDialogSelectItem is composed with the options. Picking an option calls
 * onSelectChange and then clears the flag, while dismissing only clears it. The overloads differ
 * in what the dialog receives: an optional no-selection label, caller-owned search text, or
 * per-value icons and tints. The private previews show each variant with and without a null
 * option.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.ui.common.BaseDialogSelectItem
import com.weldato.hourglasstime.ui.helpers.PreviewHelper

/**
 * A label that is associated with a piece of data and whose entire row is clickable to edit.
 */
@Composable
fun <T> LabelWithSelectableValue(
    label: String,
    value: T?,
    textFor: @Composable (value: T?) -> String,
    availableValues: List<T?>,
    noSelectionLabel: String? = null,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    onSelectChange: (newValue: T?) -> Unit
) {
    // Holds whether the dialog is open. It is local to this call site, and the caller never sees
    // it.
    val openSelector = remember { mutableStateOf(false) }
    // Remembered once, so the row's clickable gets the same lambda on every recomposition. The
    // guard makes extra taps while the dialog is open no-ops.
    val onOpenSelector = remember {
        { if (!openSelector.value) openSelector.value = true }
    }

    // The row is clickable only when enabled and not readOnly. For example, enabled = true with
    // readOnly = true leaves the row inert, so the dialog cannot open.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(enabled = enabled && !readOnly, onClick = onOpenSelector),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // textFor is only reached here with a non-null value. A null value falls back to
        // noSelectionLabel, or to "-" when that is also null.
        ListItem(
            headlineContent = {
                // Determine the text to show based on the selection
                Text(text = value?.let { s -> textFor(s) } ?: noSelectionLabel ?: "-")
            },
            overlineContent = { Text(text = label) }
        )
    }

    // The dialog exists in composition only while the flag is set, so closing it removes it
    // entirely.
    if (openSelector.value) {
        // Keyed on onSelectChange, so a new callback from the parent replaces the stale one. The
        // parent is notified before the dialog closes.
        val onSelect = remember(onSelectChange) { { selectedValue: T? -> onSelectChange(selectedValue); openSelector.value = false } }
        // Dismissal closes the dialog without calling onSelectChange, so the value stays as it
        // was.
        val onDismissRequest = remember { { openSelector.value = false } }
        // The list is passed as given, including any null entries.
        BaseDialogSelectItem(
            list = availableValues,
            selected = value,
            noSelectionLabel = noSelectionLabel,
            labelFor = textFor,
            onSelectItemRequest = onSelect,
            onDismissRequest = onDismissRequest
        )
    }
}

/**
 * A label that is associated with a piece of data and whose entire row is clickable to edit, using a searchable
 * selection dialog.
 */
@Composable
fun <T> LabelWithSelectableValue(
    label: String,
    value: T?,
    textFor: @Composable (value: T?) -> String,
    availableValues: List<T?>,
    noSelectionLabel: String? = null,
    searchText: String?,
    onSearchText: (String) -> Unit,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    onSelectChange: (newValue: T?) -> Unit
) {
    // Separate from the other overloads' state: each call site opens and closes its own dialog.
    val openSelector = remember { mutableStateOf(false) }
    val onOpenSelector = remember {
        { if (!openSelector.value) openSelector.value = true }
    }

    // Same enable rule as the plain overload: enabled and not readOnly.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(enabled = enabled && !readOnly, onClick = onOpenSelector),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // noSelectionLabel is used only for this headline in this overload; the dialog call below
        // does not receive it.
        ListItem(
            headlineContent = {
                // Determine the text to show based on the selection
                Text(text = value?.let { s -> textFor(s) } ?: noSelectionLabel ?: "-")
            },
            overlineContent = { Text(text = label) }
        )
    }

    // The search text and its changes stay with the caller: this composable only forwards
    // searchText and onSearchText to the dialog.
    if (openSelector.value) {
        // Same ordering as elsewhere: the caller is notified, then the dialog closes.
        val onSelect = remember(onSelectChange) { { selectedValue: T? -> onSelectChange(selectedValue); openSelector.value = false } }
        val onDismissRequest = remember { { openSelector.value = false } }
        // Unlike the plain overload, noSelectionLabel is not forwarded here.
        BaseDialogSelectItem(
            list = availableValues,
            selected = value,
            searchText = searchText,
            onSearchText = onSearchText,
            labelFor = textFor,
            onSelectItemRequest = onSelect,
            onDismissRequest = onDismissRequest
        )
    }
}

/**
 * Similar to a plain LabelWithSelectableValue, but now we might have an icon before the label.
 */
@Composable
fun <T> LabelWithSelectableValue(
    label: String,
    value: T?,
    textFor: @Composable (value: T?) -> String,
    iconFor: @Composable (value: T) -> Painter,
    iconTintFor: (value: T) -> Color,
    availableValues: List<T?>,
    noSelectionLabel: String? = null,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    onSelectChange: (newValue: T?) -> Unit
) {
    // Per-call-site open flag, as in the other overloads.
    val openSelector = remember { mutableStateOf(false) }
    val onOpenSelector = remember {
        { if (!openSelector.value) openSelector.value = true }
    }

    // The row opens the dialog only when enabled and not readOnly.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(enabled = enabled && !readOnly, onClick = onOpenSelector),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // With a null value there is no leading slot at all, so neither iconFor nor iconTintFor is
        // called for null.
        ListItem(
            leadingContent = if (value == null) null else
                {
                    {
                        // Inside the lambda, value is smart-cast to non-null T, which is why it
                        // can be passed to iconFor.
                        val painter = iconFor(value)
                        // iconTintFor is a plain lambda, so it is called directly during
                        // composition of the icon.
                        val tint = iconTintFor(value)
                        // contentDescription is null, so accessibility services get no description
                        // for this icon.
                        Icon(
                            painter = painter,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp),
                            tint = tint
                        )
                    }
                },
            headlineContent = { Text(text = value?.let { s -> textFor(s) } ?: noSelectionLabel ?: "-") },
            overlineContent = { Text(text = label) }
        )
    }

    // The dialog is shown only while the flag is set.
    if (openSelector.value) {
        val onSelect = remember(onSelectChange) { { selectedValue: T? -> onSelectChange(selectedValue); openSelector.value = false } }
        val onDismissRequest = remember { { openSelector.value = false } }
        // filterNotNull drops null entries, so a null option in availableValues never reaches this
        // dialog. For example, [null, White] becomes [White].
        BaseDialogSelectItem(
            list = availableValues.filterNotNull(),
            selected = value,
            noSelectionLabel = noSelectionLabel,
            labelFor = textFor,
            iconFor = iconFor,
            iconTintFor = iconTintFor, // Pass the tint lambda
            onSelectItemRequest = onSelect,
            onDismissRequest = onDismissRequest
        )
    }
}

// Preview using Ordinal values
@Preview("LabelWithSelectableValue String", widthDp = 640)
@Composable
private fun LabelWithSelectableValue_Preview1() {
    // Renders two rows: one whose list starts with a null option and one with only Ordinal
    // entries.
    PreviewHelper {
        // Ordinal entries are ordered by their value property, not by declaration order.
        val availableOrdinals = Ordinal.entries.sortedBy { it.value }
        // Nullable
        var value by remember { mutableStateOf<Ordinal?>(availableOrdinals.random()) }

        // Null is prepended to the sorted entries, so the list is [null, …sorted entries].
        LabelWithSelectableValue(
            label = "Which One",
            value = value,
            textFor = { v -> v?.toString() ?: "Nope" },
            // Not sure why I have to specify <Ordinal?> explicitly here.
            availableValues = listOf<Ordinal?>(null).plus(availableOrdinals),
            onSelectChange = { value = it }
        )
        // Not nullable
        var value2 by remember { mutableStateOf(availableOrdinals.random() as Ordinal?) }

        // value2 is stored as Ordinal? so the T? passed to onSelectChange can be assigned back to
        // it.
        LabelWithSelectableValue(
            label = "Which One",
            value = value2,
            textFor = { v -> v?.toString() ?: "None Selected!" },
            availableValues = availableOrdinals,
            onSelectChange = { value2 = it }
        )
    }
}

// Preview using Color and Icon
@Preview("LabelWithSelectableValue Color", widthDp = 640)
@Composable
private fun LabelWithSelectableValue_Preview2() {
    // Shows the icon overload with and without a null option.
    PreviewHelper {
        // The options leave out the initial Magenta, so the starting value is not one of them.
        val availableColors = listOf(Color.White, Color.Black, Color.Blue)

        // Nullable
        var value by remember { mutableStateOf<Color?>(Color.Magenta) }

        // textFor renders the color's ARGB Int in base 16 after a "0x" prefix.
        LabelWithSelectableValue(
            label = "Pick a Color you know",
            value = value,
            textFor = { v: Color? -> v?.toArgb()?.let { "0x${it.toString(16)}" } ?: "None" },
            iconFor = { v: Color? -> ColorPainter(v ?: Color.Transparent) },
            iconTintFor = { v: Color -> v },
            // Not sure why I have to specify <Color?> explicitly here.
            availableValues = listOf<Color?>(null).plus(availableColors).toList(),
            onSelectChange = { value = it }
        )

        // Not nullable
        var value2 by remember { mutableStateOf(Color.Magenta as Color?) }

        // The options have no null entry, and the icon overload would drop one anyway.
        LabelWithSelectableValue(
            label = "Pick a Color you know",
            value = value2,
            textFor = { v -> v?.toArgb()?.let { "0x${it.toString(16)}" } ?: "None" },
            iconFor = { v: Color? -> ColorPainter(v ?: Color.Transparent) },
            iconTintFor = { v: Color -> v },
            availableValues = availableColors,
            onSelectChange = { value2 = it }
        )
    }
}

// Preview using Color and Icon
@Preview("LabelWithSelectableValue Color", widthDp = 640)
@Composable
private fun LabelWithSelectableValue_Preview3() {
    // Renders the same two icon rows as the preceding preview.
    PreviewHelper {
        // The same three options, again without the initial Magenta.
        val availableColors = listOf(Color.White, Color.Black, Color.Blue)

        // Nullable
        var value by remember { mutableStateOf<Color?>(Color.Magenta) }

        // Null is prepended here, but the icon overload filters it out before opening the dialog.
        LabelWithSelectableValue(
            label = "Pick a Color you know",
            value = value,
            textFor = { v: Color? -> v?.toArgb()?.let { "0x${it.toString(16)}" } ?: "None" },
            iconFor = { v: Color? -> ColorPainter(v ?: Color.Transparent) },
            iconTintFor = { v: Color -> v },
            // Not sure why I have to specify <Color?> explicitly here.
            availableValues = listOf<Color?>(null).plus(availableColors).toList(),
            onSelectChange = { value = it }
        )

        // Not nullable
        var value2 by remember { mutableStateOf(Color.Magenta as Color?) }

        // value2 is declared as Color? so onSelectChange can assign the nullable result.
        LabelWithSelectableValue(
            label = "Pick a Color you know",
            value = value2,
            textFor = { v -> v?.toArgb()?.let { "0x${it.toString(16)}" } ?: "None" },
            iconFor = { v: Color? -> ColorPainter(v ?: Color.Transparent) },
            iconTintFor = { v: Color -> v },
            availableValues = availableColors,
            onSelectChange = { value2 = it }
        )
    }
}
