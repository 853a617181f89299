/*
 * Shows a read-only screen of congregation details. The routed entry point gets its view model
 * from Koin, collects the view model's UI state and hands that state, plus a back callback, to a
 * private content composable. The content lays out labeled rows in a scrollable column: the name
 * row is always shown, while the address and online-notes rows appear only when those values are
 * non-null.
 */
package com.weldato.hourglasstime.ui.congregation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.utils.LinkifyText
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.compose.viewmodel.koinViewModel

@Composable
@Destination<RootGraph>
fun CongregationInformationScreen(navigator: DestinationsNavigator) {
    val viewModel = koinViewModel<CongregationInformationViewModel>()
    // Collection follows the lifecycle, so the state stops updating while the screen is not at
    // least started, and each new value triggers recomposition.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Keying remember on the navigator keeps one lambda instance across recompositions, so the
    // content does not receive a new callback on every pass; a different navigator produces a
    // fresh lambda.
    val onBackClick: () -> Unit = remember(navigator) { { navigator.popBackStack() } }

    CongregationInformationContent(
        uiState = uiState,
        onBackClick = onBackClick
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CongregationInformationContent(
    uiState: CongregationInformationViewModel.UIState,
    onBackClick: () -> Unit
) {
    Screen(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(id = R.string.title_congregation_info)) },
                navigationIcon = { NavigationIconBack(onClick = onBackClick) },
                colors = hgTopAppBarColors(),
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(innerPadding)
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            InfoRow(label = stringResource(R.string.general_name)) {
                Text(uiState.congregationName)
            }
            // A null address skips the whole row, label included, rather than showing an empty
            // value.
            uiState.congregationAddress?.let { address ->
                InfoRow(label = stringResource(R.string.contact_address)) {
                    Text(address)
                }
            }
            uiState.onlineNotes?.let { notes ->
                InfoRow(label = stringResource(R.string.settings_online)) {
                    LinkifyText(notes)
                }
            }
        }
    }
}

@Composable
private fun InfoRow(
    label: String,
    content: @Composable () -> Unit
) {
    // Stacks the label 2 dp above whatever content the caller supplies, keeping every row's layout
    // identical.
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        content()
    }
}
