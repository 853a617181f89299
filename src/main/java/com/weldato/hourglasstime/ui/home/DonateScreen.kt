/*
 * Builds a donation screen. The routed entry point gets a DonateViewModel from Koin, collects its
 * UI state with lifecycle awareness, and passes that state and remembered callbacks to a stateless
 * composable that draws the form. The user picks a currency from a dropdown and types an amount,
 * and both go back through one update callback, with null passed for whichever value is not being
 * changed. The donate button hands a remembered Stripe PaymentSheet to the view model to start
 * payment, and the sheet's result comes back to the view model together with a back-navigation
 * function. Any error in the state is shown in a dialog until clearError is called.
 */
package com.weldato.hourglasstime.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.ui.common.ErrorDialog
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.PaymentSheetResultCallback
import com.stripe.android.paymentsheet.rememberPaymentSheet
import org.koin.compose.viewmodel.koinViewModel

@Composable
@Destination<RootGraph>
fun DonateScreen(navigator: DestinationsNavigator) {
    val model = koinViewModel<DonateViewModel>()
    val state by model.uiState.collectAsStateWithLifecycle()
    // Each method reference is remembered with the model as its key, so the same function instance
    // is passed down on every recomposition until the view model changes.
    val onPaymentSheetResult = remember(model) { model::onPaymentSheetResult }
    val initiatePayment = remember(model) { model::initiatePayment }
    val onUpdateDonation = remember(model) { model::updateDonation }
    // Back navigation pops the back stack, and this lambda is rebuilt only when the navigator
    // changes.
    val onNavigateBack: () -> Unit = remember(navigator) {{ navigator.popBackStack() }}
    val clearError = remember(model) { model::clearError }
    DonateViewStateless(
        uiState = state,
        onPaymentSheetResult = onPaymentSheetResult,
        initiatePayment = initiatePayment,
        onUpdateDonation = onUpdateDonation,
        onNavigateBack = onNavigateBack,
        clearError = clearError,
    )
}

@Composable
fun DonateViewStateless(
    uiState: DonateViewModel.UIState,
    onPaymentSheetResult: (result: PaymentSheetResult, popBack: () -> Unit) -> Unit,
    initiatePayment: (sheet: PaymentSheet) -> Unit,
    onUpdateDonation: (amount: Int?, currency: DonateViewModel.Currency?) -> Unit,
    onNavigateBack: () -> Unit,
    clearError: () -> Unit,
) {
    // The callback forwards each sheet result along with onNavigateBack, so the view model can
    // leave the screen after payment. It is keyed on both inputs so rememberPaymentSheet gets a
    // new callback only when one of them changes.
    val paymentSheetCallback = remember(onPaymentSheetResult, onNavigateBack) {
        PaymentSheetResultCallback {
            onPaymentSheetResult(it, onNavigateBack)
        }
    }
    // The sheet belongs to this composition. The view model receives it only as the argument to
    // initiatePayment when the button is clicked.
    val paymentSheet = rememberPaymentSheet(paymentSheetCallback)
    // Whether the menu is open is local UI state rather than view model state, so it resets when
    // this composable leaves composition.
    var showMenu by remember { mutableStateOf(false) }
    // The dialog is drawn whenever the state holds an error, and clearError is the only dismissal
    // path shown here.
    uiState.error?.also {
        ErrorDialog(it, clearError)
    }
    Screen(topBar = {
        TopAppBar(
            title = `ComposableSingletons$DonateScreen`.`lambda$724034050`,
            navigationIcon = { NavigationIconBack(onClick = onNavigateBack) },
            actions = `ComposableSingletons$DonateScreen`.`lambda$_1009581321`,
            colors = hgTopAppBarColors(),
        )
    }) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_hourglass_logo_brown),
                    contentDescription = stringResource(id = R.string.Hourglass),
                    modifier = Modifier.size(128.dp),
                )
                Text(
                    text = stringResource(id = R.string.www_donate_help),
                    textAlign = TextAlign.Center,
                )
            }
            Row {
                Box(modifier = Modifier.wrapContentSize(Alignment.TopStart)) {
                    TextButton(onClick = { showMenu = true }) {
                        Text(text = uiState.currency.description())
                        Icon(imageVector = Icons.Default.ArrowDropDown, contentDescription = null)
                    }
                    DropdownMenu(
                        expanded = showMenu,
                        onDismissRequest = { showMenu = false }
                    ) {
                        // Adds one menu item per Currency entry. Choosing an item sends a null
                        // amount with that currency and closes the menu.
                        DonateViewModel.Currency.entries.forEach { currency ->
                            DropdownMenuItem(
                                text = { Text(text = currency.description()) },
                                onClick = {
                                    onUpdateDonation(null, currency)
                                    showMenu = false
                                }
                            )
                        }
                    }
                }
                // Any amount of zero or less is shown as an empty field. Input that does not parse
                // as an Int, such as "12a", an empty string or a number above Int.MAX_VALUE, is
                // sent as 0 and so renders empty. Typing "25" sends 25 and shows "25", while "-5"
                // parses to -5 but still shows as empty.
                OutlinedTextField(
                    value = if (uiState.amount > 0) uiState.amount.toString() else "",
                    onValueChange = { amount ->
                        onUpdateDonation(amount.toIntOrNull() ?: 0, null)
                    })
            }
            // Whether the button is enabled follows donateButtonEnabled from the state. A click
            // passes the remembered sheet to initiatePayment.
            Button(
                onClick = { initiatePayment(paymentSheet) },
                enabled = uiState.donateButtonEnabled,
                content = `ComposableSingletons$DonateScreen`.`lambda$_415297941`
            )
            // The full-size box fills the rest of the column, so the info text sits at the bottom
            // centre of the screen.
            Box(modifier = Modifier.fillMaxSize()) {
                Text(
                    text = stringResource(R.string.www_donate_info),
                    modifier = Modifier.align(Alignment.BottomCenter),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
