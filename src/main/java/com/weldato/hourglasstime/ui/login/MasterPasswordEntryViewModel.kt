/*
 * Holds the master-password form state and runs each unlock attempt. onUnlock takes the current
 * password, marks the form as checking, and calls passwordAttempt on the IO dispatcher. It then
 * clears the checking flag, marks the password wrong when no key came back, and gives a returned
 * key to the caller's callback. Typing clears the wrong-password flag.
 */
package com.weldato.hourglasstime.ui.login

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.models.E2eKey
import com.weldato.hourglasstime.passwordAttempt
import com.weldato.hourglasstime.ui.AbstractViewModel
import java.security.Key
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

@KoinViewModel
class MasterPasswordEntryViewModel : AbstractViewModel() {

    private val dispatcher: CoroutineDispatcherProvider by KoinJavaComponent.inject(CoroutineDispatcherProvider::class.java)

    data class MasterPasswordUIState(
        val password: String = "",
        val isChecking: Boolean = false,
        val isWrongPassword: Boolean = false,
    )

    private val _uiState = MutableStateFlow(MasterPasswordUIState())
    internal val uiState: StateFlow<MasterPasswordUIState> by lazy { _uiState.asStateFlow() }

    fun onPasswordChange(password: String) {
        _uiState.update { it.copy(password = password, isWrongPassword = false) }
    }

    /**
     * Unwrapping derives the key with 100,000 PBKDF2 rounds, so it runs off the main thread. A
     * password that does not unwrap the congregation key is reported as wrong.
     */
    fun onUnlock(e2eKey: E2eKey, unwrap: (Key) -> Unit) {
        // The password is read before the coroutine starts, so typing during the check does not
        // change what is tried.
        val password = _uiState.value.password
        _uiState.update { it.copy(isChecking = true) }
        viewModelScope.launch {
            val key = withContext(dispatcher.io()) { passwordAttempt(e2eKey, password) }
            // The state is settled before unwrap runs, so the callback already sees isChecking
            // false.
            _uiState.update { it.copy(isChecking = false, isWrongPassword = key == null) }
            // With a null key, unwrap is never called and only the error shows.
            key?.let(unwrap)
        }
    }
}
