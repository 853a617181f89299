/*
 * Shows a screen where the user picks regular tags and pseudo tags, then passes the combined
 * choice to onSave when the save button is pressed. The initial set is split into two observable
 * lists, one for HGTag values and one for HGPseudoTag values. Every chip click handler changes
 * these lists, and the save handler reads them back into one set. Pseudo tag chips come first,
 * then regular tags, and the click rules handle 'All' specially.
 */
package com.weldato.hourglasstime.ui.territories

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.HGPseudoTag
import com.weldato.hourglasstime.models.HGTag
import com.weldato.hourglasstime.ui.utils.Either
import com.weldato.hourglasstime.ui.utils.HGTagFilterChip

@Composable
fun TerritoryTagFilterView(
    initial: Set<Either<HGTag, HGPseudoTag>>,
    allTags: Set<HGTag>,
    onSave: (Set<Either<HGTag, HGPseudoTag>>) -> Unit
) {
    val context = LocalContext.current

    // Holds the left-hand values of initial, sorted by localized display name; remember has no
    // keys, so a later change to initial is ignored.
    val selectedTags = remember {
        mutableStateListOf(
            *initial.mapNotNull { it.leftOrNull }
                .sortedBy { it.displayName(context) }
                .toTypedArray()
        )
    }

    // Sorted by value in descending order, so values 1 and 3 give [3, 1]; chips are still drawn in
    // allPseudoTags order.
    val selectedPseudoTags = remember {
        mutableStateListOf(
            *initial.mapNotNull { it.rightOrNull }
                .sortedBy { it.value }
                .reversed()
                .toTypedArray()
        )
    }

    // Unknown never gets a chip, but an Unknown already in initial stays in selectedPseudoTags and
    // is saved.
    val allPseudoTags = remember {
        HGPseudoTag.entries
            .filter { it != HGPseudoTag.Unknown }
    }

    // Sorted once; a new allTags passed on a later recomposition is not re-sorted.
    val sortedAllTags = remember {
        allTags.sortedBy { it.displayName(context) }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center
        ) {
            Text(stringResource(R.string.tags_title), style = MaterialTheme.typography.titleLarge)

            // Both lists are state lists read at click time, so this lambda saves the current
            // selection even though it is only re-created when onSave changes.
            val onSaveClick = remember(onSave) {
                {
                    onSave(
                        (selectedTags.map { Either.left(it) } + selectedPseudoTags.map { Either.right(it) }).toSet()
                    )
                }
            }

            TextButton(onClick = onSaveClick, modifier = Modifier.align(Alignment.CenterEnd)) { Text(stringResource(R.string.general_save)) }
        }

        FlowRow(
            modifier = Modifier.padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {

            for (tag in allPseudoTags) {
                val asTag = tag.asTag
                // Read during composition so the chip recomposes when the list changes.
                val contains = selectedPseudoTags.contains(tag)

                // Toggles first, then applies the 'All' rules. A click on 'All' always ends with
                // only 'All' selected: if it was on, it is removed, the lists are cleared, and it
                // is added back.
                val onPseudoClick: () -> Unit = remember(tag) {
                    {
                        if (selectedPseudoTags.contains(tag)) selectedPseudoTags.remove(tag)
                        else selectedPseudoTags.add(tag)

                        // when 'All' is selected, clear both selection lists + add 'All' back if
                        //   manually deselected
                        //   when any other pseudo tag is selected, unselect 'All'
                        if (tag == HGPseudoTag.All) {
                            selectedTags.clear()
                            selectedPseudoTags.clear()
                            selectedPseudoTags.add(HGPseudoTag.All)
                        } else if (selectedPseudoTags.contains(HGPseudoTag.All)) {
                            selectedPseudoTags.remove(HGPseudoTag.All)
                        }
                    }
                }

                HGTagFilterChip(asTag, contains, onPseudoClick)
            }

            for (tag in sortedAllTags) {
                val contains = selectedTags.contains(tag)

                val onTagClick = remember(tag) {
                    {
                        // If 'All' is selected, toggling a regular tag clears every pseudo tag,
                        // not only 'All'.
                        if (selectedTags.contains(tag)) selectedTags.remove(tag)
                        else selectedTags.add(tag)

                        // unselect 'All' when a tag was toggled
                        if (selectedPseudoTags.contains(HGPseudoTag.All)) selectedPseudoTags.clear()
                    }
                }

                HGTagFilterChip(tag, contains, onTagClick)
            }
        }
    }
}
