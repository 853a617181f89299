/*
 * Holds the donation form state and drives a Stripe PaymentSheet checkout. The screen calls
 * updateDonation to change amount or currency, which also decides whether the donate button is
 * enabled. initiatePayment then requests a payment intent for the current state and presents the
 * sheet with the returned client secret. The sheet's outcome returns through onPaymentSheetResult.
 * Request failures are stored in the state's error field until clearError resets it.
 */
package com.weldato.hourglasstime.ui.home

import androidx.lifecycle.viewModelScope
import com.weldato.hourglasstime.models.HGStripePaymentIntentRequest
import com.weldato.hourglasstime.repository.PaymentRepository
import com.weldato.hourglasstime.ui.AuthenticatedViewModel
import com.weldato.hourglasstime.ui.utils.onEachFailure
import com.weldato.hourglasstime.ui.utils.onEachSuccess
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.java.KoinJavaComponent

@KoinViewModel
class DonateViewModel : AuthenticatedViewModel() {
    data class UIState(
        val amount: Int = 0,
        val currency: Currency = Currency.USD,
        val error: String? = null,
        val donateButtonEnabled: Boolean = false
    )

    private val repository: PaymentRepository by KoinJavaComponent.inject(PaymentRepository::class.java)
    private val _uiState = MutableStateFlow(UIState())
    /**
     * Read-only view of the same flow, so the screen can observe state but never write it.
     */
    internal val uiState: StateFlow<UIState> by lazy { _uiState.asStateFlow() }
    internal val paymentSheetConfig = PaymentSheet.Configuration(
        merchantDisplayName = "Congregation Software Foundation",
        googlePay = PaymentSheet.GooglePayConfiguration(
            environment = PaymentSheet.GooglePayConfiguration.Environment.Production,
            countryCode = "US",
        )
    )

    fun clearError() {
        _uiState.update { current ->
            current.copy(
                error = null
            )
        }
    }

    /**
     * A null argument keeps the current value, so either field can change alone. BRL needs at
     * least 3: BRL with 2 gives false, while USD with 2 gives true. Every currency is capped at
     * 9999.
     */
    fun updateDonation(newAmount: Int? = null, newCurrency: Currency? = null) {
        _uiState.update { current ->
            val amount = newAmount ?: current.amount
            val currency = newCurrency ?: current.currency
            val enabled = if (currency == Currency.BRL) {
                amount in 3..9999
            } else {
                amount in 1..9999
            }
            current.copy(
                amount = amount,
                currency = currency,
                donateButtonEnabled = enabled,
            )
        }
    }
    /**
     * Only Failed reaches onError; Canceled leaves state untouched, and Completed runs the
     * caller's callback.
     */
    fun onPaymentSheetResult(result: PaymentSheetResult, onSuccess: () -> Unit) {
        when (result) {
            is PaymentSheetResult.Canceled -> {
                // The user dismissed the sheet; nothing to do.
            }
            is PaymentSheetResult.Failed -> {
                onError(result.error)
            }
            is PaymentSheetResult.Completed -> {
                onSuccess()
            }
        }
    }

    fun initiatePayment(paymentSheet: PaymentSheet) {
        // Uses the state as it is at call time, with the currency sent as its enum name, such as
        // "BRL".
        val request = HGStripePaymentIntentRequest(_uiState.value.amount, _uiState.value.currency.name)
        // Each call launches a new collection in viewModelScope, which is cancelled when the
        // ViewModel is cleared.
        repository.createPaymentIntent(request)
            .onEachFailure { error ->
                _uiState.update { current -> current.copy(error = error.message)}
            }.onEachSuccess {
                paymentSheet.presentWithPaymentIntent(
                    it.clientSecret,
                    paymentSheetConfig
                )
            }
            .launchIn(viewModelScope)
    }

    enum class Currency {
        USD, EUR, BRL, GBP, AUD, CAD, MXN, PHP;

        /**
         * USD, AUD, CAD and MXN share the "$" prefix and differ only by code.
         */
        fun description(): String {
            return when (this) {
                USD, AUD, CAD, MXN -> "\$ $name"
                EUR -> "€ EUR"
                BRL -> "R\$ BRL"
                GBP -> "£ GBP"
                PHP -> "₱ PHP"
            }
        }
    }
}
