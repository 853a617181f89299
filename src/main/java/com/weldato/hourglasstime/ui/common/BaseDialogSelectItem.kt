/*
 * Three overloads of a generic Compose dialog show a scrollable radio-button list and report each
 * tap through a callback; they never hold the selection themselves. Each one wraps a Card in a
 * Dialog and lays rows out in a vertically scrolling Column. It marks the row whose item equals
 * `selected` and places the caller's bottomView last. The first overload can add a row that
 * reports null, the second puts a SearchView above the list and reports only items, and the third
 * adds a tinted icon to each row. Two previews render the first overload with and without a
 * selection.
 */
package com.weldato.hourglasstime.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.publishers.SearchView
import com.weldato.hourglasstime.ui.theme.HGTheme

/**
 * Plain variant: a label per item, plus an optional row for "nothing chosen" that sends null to
 * onSelectItemRequest; tapping a row only calls the callback, so the checked state changes only
 * when the caller passes a new `selected`.
 */
@Composable
fun <T>BaseDialogSelectItem(
  list: List<T>,
  selected: T?,
  noSelectionLabel: String? = null,
  labelFor: @Composable (T) -> String,
  onSelectItemRequest: (selection: T?) -> Unit,
  onDismissRequest: () -> Unit,
  bottomView: @Composable ColumnScope.() -> Unit = {}
) {

  // Back presses and outside taps only call onDismissRequest; the dialog stays shown until the
  // caller stops composing it.
  Dialog(
    properties = DialogProperties(),
    onDismissRequest = onDismissRequest,
  ) {
    Card(
      modifier = Modifier.wrapContentHeight()
    ) {
      // Padding comes before verticalScroll, so the padding stays fixed around the card while the
      // rows scroll inside it once they outgrow the dialog's height.
      Column(
        modifier = Modifier
          .padding(
            horizontal = HGTheme.localPaddings.default,
            vertical = HGTheme.localPaddings.default
          )
          .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.tiny),
        horizontalAlignment = Alignment.Start,
      ) {

        // Without a label there is no way to pick null here, and a null `selected` leaves every
        // radio button unchecked.
        if (noSelectionLabel != null) {
          Row(
            modifier = Modifier
              .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
          ) {
            // Keyed on the callback, so the click lambda is rebuilt only when a different
            // onSelectItemRequest arrives.
            RadioButton(
              selected = selected == null,
              onClick = remember(onSelectItemRequest) { { onSelectItemRequest(null) } },
            )

            Text(
              text = noSelectionLabel,
              modifier = Modifier
                .padding(
                  start = HGTheme.localPaddings.small,
                )
            )
          }
        }

        // Checked state uses ==, so equal items all light up: list ["A", "A"] with selected "A"
        // shows both rows checked.
        list.forEach { item ->

          Row(
            modifier = Modifier
              .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
          ) {
            // Keyed on both callback and item, so each row keeps its own lambda across
            // recompositions until either changes.
            RadioButton(
              selected = item == selected,
              onClick = remember(onSelectItemRequest, item) { { onSelectItemRequest(item) } },
            )

            Text(
              text = labelFor(item),
              modifier = Modifier
                .padding(
                  start = HGTheme.localPaddings.small,
                )
            )
          }
        }

        bottomView()
      }
    }
  }

}

/**
 * Search variant: no null row and a non-null callback type, so `selected` is nullable only for
 * highlighting; `list` is drawn as given, and any filtering by searchText is left to the caller.
 */
@Composable
fun <T>BaseDialogSelectItem(
  list: List<T>,
  selected: T?,
  searchText: String?,
  onSearchText: (String) -> Unit,
  labelFor: @Composable (T) -> String,
  onSelectItemRequest: (selection: T) -> Unit,
  onDismissRequest: () -> Unit,
  bottomView: @Composable ColumnScope.() -> Unit = {}
) {

  Dialog(
    properties = DialogProperties(),
    onDismissRequest = onDismissRequest,
  ) {
    Card(
      modifier = Modifier.wrapContentHeight()
    ) {
      Column(
        modifier = Modifier
          .padding(
            horizontal = HGTheme.localPaddings.default,
            vertical = HGTheme.localPaddings.default,
          )
          .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.tiny),
        horizontalAlignment = Alignment.Start,
      ) {

        // Typing only forwards the text to onSearchText; the rows change only when the caller
        // passes a different `list`.
        SearchView(searchText = searchText, onSearchTextChanged = onSearchText)

        // This height is added on top of the column's tiny spacedBy gap, so the search field sits
        // farther from the first row than rows sit from each other.
        Spacer(Modifier.height(HGTheme.localPaddings.default))

        list.forEach { item ->

          Row(
            modifier = Modifier
              .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
          ) {
            RadioButton(
              selected = item == selected,
              onClick = remember(onSelectItemRequest, item) { { onSelectItemRequest(item) } },
            )

            Text(
              text = labelFor(item),
              modifier = Modifier
                .padding(
                  start = HGTheme.localPaddings.small,
                )
            )
          }
        }

        bottomView()
      }
    }
  }

}

/**
 * Icon variant: same rules as the first overload, with a painter and tint derived per item placed
 * between the radio button and the label.
 */
@Composable
fun <T>BaseDialogSelectItem(
  list: List<T>,
  selected: T?,
  noSelectionLabel: String? = null,
  labelFor: @Composable (T) -> String,
  iconFor: @Composable (T) -> Painter,
  iconTintFor: (T) -> Color,
  onSelectItemRequest: (selection: T?) -> Unit,
  onDismissRequest: () -> Unit,
  bottomView: @Composable ColumnScope.() -> Unit = {}
) {

  Dialog(
    properties = DialogProperties(),
    onDismissRequest = onDismissRequest,
  ) {
    Card(
      modifier = Modifier.wrapContentHeight()
    ) {
      Column(
        modifier = Modifier
          .padding(
            horizontal = HGTheme.localPaddings.default,
            vertical = HGTheme.localPaddings.default
          )
          .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.tiny),
        horizontalAlignment = Alignment.Start,
      ) {


        if (noSelectionLabel != null) {
          Row(
            modifier = Modifier
              .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
          ) {
            // The null row gets no icon, so its label sits closer to its radio button than item
            // labels do.
            RadioButton(
              selected = selected == null,
              onClick = remember(onSelectItemRequest) { { onSelectItemRequest(null) } },
            )

            Text(
              text = noSelectionLabel,
              modifier = Modifier
                .padding(
                  start = HGTheme.localPaddings.small,
                )
            )
          }
        }

        list.forEach { item ->
          Row(
            modifier = Modifier
              .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
          ) {
            RadioButton(
              selected = item == selected,
              onClick = remember(onSelectItemRequest, item) { { onSelectItemRequest(item) } },
            )

            // The icon is decorative (no content description); the label text next to it carries
            // the meaning. Its fixed 24dp size keeps labels aligned whatever the painter's own
            // size is.
            Icon(
              painter = iconFor(item),
              contentDescription = null,
              modifier = Modifier
                .padding(
                  start = HGTheme.localPaddings.small,
                )
                .size(24.dp),
              tint = iconTintFor(item),
            )

            Text(
              text = labelFor(item),
              modifier = Modifier
                .padding(
                  start = HGTheme.localPaddings.small,
                )
            )
          }
        }

        bottomView()
      }
    }
  }
}

/**
 * With selected null and a noSelectionLabel given, the "None" row renders checked and no item row
 * does.
 */
@Preview
@Composable
private fun BaseDialogSelectItem_Preview() {
  PreviewHelper {
    BaseDialogSelectItem(
      list = listOf("One", "Two", "Three"),
      selected = null,
      noSelectionLabel = "None",
      labelFor = { it },
      onSelectItemRequest = {},
      onDismissRequest = {},
    )
  }
}

@Preview
@Composable
private fun BaseDialogSelectItem_PreviewSelected() {
  PreviewHelper {
    BaseDialogSelectItem(
      list = listOf("One", "Two", "Three"),
      selected = "Two",
      noSelectionLabel = "None",
      labelFor = { it },
      onSelectItemRequest = {},
      onDismissRequest = {},
    )
  }
}
