/*
 * Shows a dropdown button for picking a language group, drawn only when the view model lists more
 * than one group. The view model's state stream supplies the group list and the selected id. The
 * button shows the selected group's locale symbol, and the menu marks that group with a check.
 * Choosing an entry updates the view model, then calls the caller's callback, then closes the
 * menu.
 */
package com.weldato.hourglasstime.ui.utils

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun HGLanguageGroupSelector(
    onSelectLanguageGroup: (Int) -> Unit
) {
    val viewModel: HGLanguageGroupSelectorViewModel = koinViewModel()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    
    // With one group or none the composable emits nothing. For example, a user with no language
    // groups gets only the main congregation from the view model, so no selector appears.
    if ((uiState.languageGroups.size) > 1) {
        // The open flag lives only in this composition and is kept across recompositions; it
        // resets to closed if the selector leaves composition.
        var expanded by remember { mutableStateOf(false) }
        
        TextButton(
            onClick = { expanded = !expanded }
        ) {
            // No group may match the selected id, such as the -1 fallback or the initial 0 before
            // a session exists. The symbol then falls back to empty text.
            val selectedGroup = uiState.languageGroups.firstOrNull { it.id == uiState.selectedLangGroupId }
            val selectedSymbol = selectedGroup?.locale?.symbol ?: ""
            
            Icon(
                painter = painterResource(id = R.drawable.baseline_translate_24),
                contentDescription = null
            )
            Text(
                text = selectedSymbol,
                color = MaterialTheme.colorScheme.onBackground
            )
            Icon(
                Icons.Default.ArrowDropDown,
                contentDescription = stringResource(
                    R.string.schedules_language_groups_title
                )
            )
            
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false }
            ) {
                // One item is built per group in the view model's sorted order, labelled with the
                // group's combined name and language symbol.
                uiState.languageGroups.forEach { group ->
                    DropdownMenuItem(
                        text = { Text(group.nameWithLanguageSymbol) },
                        onClick = {
                            viewModel.onSelectLanguageGroup(group.id)
                            onSelectLanguageGroup(group.id)
                            expanded = false
                        },
                        trailingIcon = {
                            if (group.id == uiState.selectedLangGroupId) {
                                Icon(Icons.Default.Check, contentDescription = null)
                            }
                        }
                    )
                }
            }
        }
    }
}
