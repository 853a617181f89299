/*
 * Lists every tag as a filter chip ordered by its localized display name and keeps the chosen ones
 * in a snapshot list owned by this composable. Tapping a chip flips that tag in the list, and only
 * the Save button passes the list upward, copied into a set.
 */
package com.weldato.hourglasstime.ui.territories.address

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
import com.weldato.hourglasstime.models.HGTag
import com.weldato.hourglasstime.ui.utils.HGTagFilterChip

/**
 * Picks address tags: every tag of allTags as a chip, the initialTags selected at first. Save hands
 * the selection on; nothing is kept before that.
 */
@Composable
fun TerritoryAddressTagsEditor(
    initialTags: List<HGTag>,
    allTags: List<HGTag>,
    onSave: (Set<HGTag>) -> Unit
) {
    val context = LocalContext.current
    // initialTags is read only on first composition; afterwards this list owns the selection.
    val selectedTags = remember { mutableStateListOf(*initialTags.toTypedArray()) }
    // displayName needs the context, so sorting happens here; it runs again only when allTags
    // changes, and other recompositions reuse the sorted list.
    val sortedAllTags = remember(allTags) { allTags.sortedBy { it.displayName(context) } }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(10.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.Start,
    ) {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.tags_title), style = MaterialTheme.typography.titleLarge)
            // toSet() hands out a copy, so later chip taps don't change what the caller received,
            // and equal tags in the list collapse to one.
            TextButton(onClick = { onSave(selectedTags.toSet()) }, modifier = Modifier.align(Alignment.CenterEnd)) {
                Text(stringResource(R.string.general_save))
            }
        }
        // With no tags only this message shows; the FlowRow below still composes but holds no
        // chips.
        if (sortedAllTags.isEmpty()) {
            Text(stringResource(R.string.tags_notags), modifier = Modifier.padding(8.dp))
        }
        FlowRow(
            modifier = Modifier.padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            for (tag in sortedAllTags) {
                // Selection is tested by equality, so an initial tag equal to no tag of allTags
                // gets no chip, stays selected and is still passed on at Save.
                HGTagFilterChip(tag, selectedTags.contains(tag)) {
                    if (selectedTags.contains(tag)) selectedTags.remove(tag) else selectedTags.add(tag)
                }
            }
        }
    }
}
