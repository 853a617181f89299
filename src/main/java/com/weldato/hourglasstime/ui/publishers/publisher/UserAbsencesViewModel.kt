/*
 * Loads absences from the repository once, when the view model is created, and keeps only one
 * user's, exposing the result as a read-only state flow. init calls refreshAbsences, which starts
 * a coroutine in viewModelScope that collects the repository flow. Each emission rewrites the
 * state, so loading tracks InProgress and the list is replaced only on success.
 */
package com.weldato.hourglasstime.ui.publishers.publisher

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.repository.AbsencesRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.java.KoinJavaComponent

@KoinViewModel
class UserAbsencesViewModel(@InjectedParam private val userId: Int) : AuthenticatedViewModel() {
    private val repository: AbsencesRepository by KoinJavaComponent.inject(AbsencesRepository::class.java)
    private val _uiState = MutableStateFlow(UIState())
    internal val uiState: StateFlow<UIState> by lazy { _uiState.asStateFlow() }

    data class UIState(
        val absences: List<Absence> = emptyList(),
        val loading: Boolean = false,
    )

    /**
     * force is passed to the repository unchanged, and init uses the default false.
     */
    private fun refreshAbsences(force: Boolean = false) {
        viewModelScope.launch {
            repository.getAbsences(force = force)
                .collect { work ->
                    when (work) {
                        is AsyncWork.Successful -> {
                            // Inside filter, it is each Absence, not the state. With userId 7 and
                            // absences for users 7, 3 and 7, two remain, which are then sorted by
                            // Absence's natural order.
                            _uiState.update {
                                it.copy(
                                    absences = work.successValue.filter { it.userId == userId }
                                        .sorted(),
                                    loading = false
                                )
                            }
                        }

                        is AsyncWork.Failure -> {
                            // On failure the previous absences stay, and only loading is cleared
                            // before the error message goes to onError.
                            _uiState.update {
                                it.copy(
                                    loading = false,
                                )
                            }
                            onError("Error: ${work.throwable.message}")
                        }

                        is AsyncWork.InProgress -> {
                            _uiState.update { it.copy(loading = true) }
                        }
                    }
                }
        }
    }

    init {
        refreshAbsences()
    }
}
