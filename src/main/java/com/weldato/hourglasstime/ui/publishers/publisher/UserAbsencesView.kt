/*
 * Shows one user's absences as a scrolling list. UserAbsencesView gets a view model keyed by the
 * user's id, follows its state and passes only the absence list to UserAbsencesViewStateless,
 * which draws a single placeholder line or one AbsenceRow per absence.
 */
package com.weldato.hourglasstime.ui.publishers.publisher

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.ui.home.AbsenceRow
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun UserAbsencesView(user: User) {
    // The user id reaches the view model's constructor through Koin parameters, so the rows shown
    // are only that user's absences.
    val model = koinViewModel<UserAbsencesViewModel> { parametersOf(user.id) }
    val uiState by model.uiState.collectAsStateWithLifecycle()

    UserAbsencesViewStateless(uiState.absences)
}

@Composable
fun UserAbsencesViewStateless(absences: List<Absence>) {
    LazyColumn {
        if (absences.isEmpty()) {
            item {
                Text("No absences found.")
            }
        } else {
            items(absences) { absence ->
                AbsenceRow(absence) {
                    // Rows have no click action here
                }
            }
        }
    }
}
