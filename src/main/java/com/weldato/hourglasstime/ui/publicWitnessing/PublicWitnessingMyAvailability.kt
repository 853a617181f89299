/*
 * Builds the public witnessing availability screen: a pull-to-refresh list with the user's
 * preferred counts per day, week and month, a section of default slots for each location, and the
 * user's absences. PublicWitnessingMyAvailability gets the view model from Koin, collects its UI
 * state, and passes the view model's methods and the caller's callbacks to
 * PublicWitnessingAvailabilityView, which only renders state and forwards events. A preference
 * edit first goes to the view model method, which returns the new value, and that value is then
 * passed to the outer callback. An absence result given from outside is applied to the view model
 * once and then reported as consumed.
 */
package com.weldato.hourglasstime.ui.publicWitnessing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.models.PublicWitnessingAvailability
import com.weldato.hourglasstime.models.PublicWitnessingDefault
import com.weldato.hourglasstime.models.PublicWitnessingPreferences
import com.weldato.hourglasstime.ui.common.NumericDropdown
import com.weldato.hourglasstime.ui.common.WarningIcon
import com.weldato.hourglasstime.ui.home.AbsenceResult
import org.koin.compose.viewmodel.koinViewModel

/**
 * Connects the view model to the stateless view. Persisting changes and opening the absence editor
 * stay with the caller through the on... callbacks.
 */
@Composable
fun PublicWitnessingMyAvailability(
    onSetAvailability: (List<PublicWitnessingAvailability>) -> Unit,
    onSetPreferences: (PublicWitnessingPreferences) -> Unit,
    onAbsenceClick: (Absence) -> Unit = {},
    pendingAbsenceResult: AbsenceResult? = null,
    onAbsenceResultConsumed: () -> Unit = {}
) {
    val model = koinViewModel<PublicWitnessingMyAvailabilityViewModel>()
    // Collection follows the lifecycle, so no state updates are read while the screen is below the
    // started state.
    val state by model.uiState.collectAsStateWithLifecycle()

    // The effect is keyed on the result, so it runs on first composition and again whenever a
    // different result arrives. A null key does nothing.
    LaunchedEffect(pendingAbsenceResult) {
        pendingAbsenceResult?.let {
            model.updateAbsence(it)
            // This runs only after updateAbsence has returned. If the caller never clears the
            // result, the same value is applied again whenever this composable re-enters
            // composition, because the effect restarts with the same non-null key.
            onAbsenceResultConsumed()
        }
    }

    PublicWitnessingAvailabilityView(
        uiState = state,
        setAvailability = model::setAvailability,
        onSetAvailability = onSetAvailability,
        setPreferences = model::setPreferences,
        onSetPreferences = onSetPreferences,
        onRefresh = model::refresh,
        onAbsenceClick = onAbsenceClick,
        blankAbsence = model::blankAbsence
    )
}

/**
 * Holds no state of its own and renders only from uiState, so it can be previewed or tested with
 * plain lambdas. The blankAbsence default exists for callers that don't pass the view model's
 * version.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PublicWitnessingAvailabilityView(
    uiState: PublicWitnessingMyAvailabilityViewModel.UIState,
    setAvailability: (PublicWitnessingDefault, Boolean) -> List<PublicWitnessingAvailability>,
    onSetAvailability: (List<PublicWitnessingAvailability>) -> Unit,
    setPreferences: (Int?, Int?, Int?) -> PublicWitnessingPreferences,
    onSetPreferences: (PublicWitnessingPreferences) -> Unit,
    onRefresh: () -> Unit,
    onAbsenceClick: (Absence) -> Unit = {},
    blankAbsence: () -> Absence = { Absence(0, 0, "", "", null, true) }
) {
    // Whether the spinner shows is driven only by uiState.loading. onRefresh starts the reload,
    // and the indicator stops once the view model reports that loading is false.
    val pullRefreshState = rememberPullRefreshState(uiState.loading, onRefresh)
    Box(Modifier.pullRefresh(pullRefreshState)) {
        LazyColumn {
            // The placeholder is added only when there are no locations. It disappears as soon as
            // one location arrives.
            if (uiState.locationsWithDefault.isEmpty()) {
                item(content = emptyItemLambda)
            }
            // Each sticky header stays pinned until the next one pushes it off. The opaque
            // background keeps rows that scroll under it from showing through.
            stickyHeader {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(color = MaterialTheme.colorScheme.background)
                        .padding(top = 20.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.schedules_availability_title),
                        style = MaterialTheme.typography.titleLarge
                    )
                }
            }
            // Keyed, so the counts' open dropdowns survive the empty item above going away.
            item(key = "preferences") {
                Column(modifier = Modifier.fillMaxWidth()) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(text = stringResource(id = R.string.schedules_public_witnessing_daily))
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A count of zero gets a warning beside the dropdown. The same check
                            // is repeated for the weekly and monthly counts.
                            if (uiState.preferences.perDay == 0) {
                                WarningIcon()
                            }
                            // The daily count can be chosen from 0 to 3.
                            NumericDropdown(
                                min = 0,
                                max = 3,
                                selected = uiState.preferences.perDay
                            ) {
                                // Only the changed field is passed to setPreferences, and the
                                // other two are null. The outer callback receives the complete
                                // PublicWitnessingPreferences object that setPreferences returns,
                                // not the single number.
                                val prefs = setPreferences(it, null, null)
                                onSetPreferences(prefs)
                            }
                        }
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(text = stringResource(id = R.string.schedules_public_witnessing_weekly))
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            if (uiState.preferences.perWeek == 0) {
                                WarningIcon()
                            }
                            // The weekly count can be chosen from 0 to 9.
                            NumericDropdown(
                                min = 0,
                                max = 9,
                                selected = uiState.preferences.perWeek
                            ) {
                                val prefs = setPreferences(null, it, null)
                                onSetPreferences(prefs)
                            }
                        }
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(text = stringResource(id = R.string.schedules_public_witnessing_monthly))
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            if (uiState.preferences.perMonth == 0) {
                                WarningIcon()
                            }
                            // The monthly count can be chosen from 0 to 31.
                            NumericDropdown(
                                min = 0,
                                max = 31,
                                selected = uiState.preferences.perMonth
                            ) {
                                val prefs = setPreferences(null, null, it)
                                onSetPreferences(prefs)
                            }
                        }
                    }
                }
            }
            // Each location adds one sticky header followed by its default rows. The rows have no
            // keys, so item identity is by position within the list.
            for (location in uiState.locationsWithDefault) {
                stickyHeader {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(color = MaterialTheme.colorScheme.background)
                            .padding(top = 20.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = location.name,
                            style = MaterialTheme.typography.titleLarge
                        )
                    }
                }
                // The defaults are sorted by PublicWitnessingDefault's own ordering. A location
                // with no entry in the map still shows its header, but with no rows under it.
                val defaults: List<PublicWitnessingDefault> =
                    uiState.defaultByLocation[location.id]?.sorted() ?: listOf()
                // Each row also receives the whole sorted list as before, together with both
                // availability functions. This lets the row build and report a new availability
                // list itself.
                items(defaults) {
                    PublicWitnessingDefaultItem(
                        item = it,
                        before = defaults,
                        uiState = uiState,
                        setAvailability = setAvailability,
                        onSetAvailability = onSetAvailability
                    )
                }
            }
            // The absences section always appears, even when the list of absences is empty.
            stickyHeader {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(color = MaterialTheme.colorScheme.background)
                        .padding(top = 20.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.schedules_absence_title),
                        style = MaterialTheme.typography.titleLarge
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    // The "+" button opens the editor with the absence that blankAbsence returns.
                    // The editor is reached through the same callback that a tap on an existing
                    // absence uses.
                    Button(onClick = { onAbsenceClick(blankAbsence()) }) { Text("+") }
                }
            }
            // Every absence row gets the full list along with its own item.
            items(uiState.absences) {
                PublicWitnessingAbsenceItem(
                    item = it,
                    list = uiState.absences,
                    onClick = onAbsenceClick
                )
            }
        }
        // The indicator is drawn after the list inside the same Box, so it sits on top of the list
        // at the top centre.
        PullRefreshIndicator(
            refreshing = uiState.loading,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter)
        )
    }
}
