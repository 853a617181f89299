/*
 * Builds the availability screen: it reads the view model's UI state, shows a centred spinner
 * while that state is Loading, and shows a scrolling form of sections once it is Ready. Data flows
 * one way: state comes down from the view model into each section, and each edit goes back up
 * through the view model's onChange, which produces the next state that redraws the form. The
 * section composables add a title above a child component and wrap its callbacks in remembered
 * lambdas, keyed on the values they capture. A result dialog appears over the form while the Ready
 * state carries a message.
 */
package com.weldato.hourglasstime.ui.smpw

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.SmpwUser
import com.weldato.hourglasstime.ui.theme.HGTheme

/**
 * Screen entry point; it holds no state of its own, so everything shown is derived from the view
 * model's uiState on each recomposition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyAvailability(
    viewModel: MyAvailabilityVM,
    navController: NavController,
) {
    // Collection pauses while the lifecycle is below STARTED, so no state updates are handled
    // while the screen is in the background.
    val state = viewModel.uiState.collectAsStateWithLifecycle()

    // The top bar takes the status bar insets and the content takes the navigation bar insets;
    // both reach the body through paddingValues.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding(),
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = stringResource(id = R.string.screen_label_my_availability),
                        maxLines = 1,
                        style = MaterialTheme.typography.headlineMedium,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(horizontal = HGTheme.localPaddings.default),
                    )
                },
                navigationIcon = {
                    val colors = LocalOnColors.current.onMainMenuColors
                    Icon(
                        imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                        contentDescription = stringResource(id = android.R.string.untitled),
                        tint = colors.iconColor,
                        modifier = Modifier
                            .padding(horizontal = HGTheme.localPaddings.default)
                            .navigableWithArrow { navController.popBackStack() },
                    )
                },
                actions = {
                    Icon(
                        imageVector = Icons.Default.Info,
                        contentDescription = stringResource(id = android.R.string.untitled),
                        tint = LocalOnColors.current.onMainMenuColors.iconColor,
                        modifier = Modifier
                            .padding(HGTheme.localPaddings.default)
                            .navigableWithArrow {
                                // The info tap is only reported to the view model; this screen
                                // draws nothing in response.
                                viewModel.onInfoClicked()
                            },
                    )
                },
                windowInsets = WindowInsets.statusBars,
                colors = LocalOnColors.current.onMainMenuColors.topAppBarColors,
            )
        },
        contentWindowInsets = WindowInsets.navigationBars,
    ) { paddingValues ->
        when (val currentState = state.value) {
            is SmpwUiState.Loading -> {
                // The spinner box does not use paddingValues, so it is centred over the whole
                // screen rather than below the top bar.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .systemBarsPadding(),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(80.dp)
                    )
                }
            }

            is SmpwUiState.Ready -> {
                // paddingValues keeps the list clear of the top bar and the navigation bar.
                LazyColumn(
                    modifier = Modifier.padding(paddingValues),
                ) {
                    // Each item has a fixed string key, so the lazy list can keep item state and
                    // scroll position across recompositions; the four keys must stay distinct.
                    item("name") {
                        // A name edit arrives as a whole SmpwUser and is put into a copy of the
                        // state before it is sent to the view model.
                        NameItem(currentState.user) { viewModel.onChange(currentState.name.copy(user = it)) }
                    }

                    item("frequency") {
                        // The Ready state itself is passed as the availability that the frequency
                        // handlers derive new values from.
                        FrequencyItem(currentState.user, viewModel::onChange, currentState)
                    }

                    item("address") {
                        AddressItem(currentState.address, viewModel::onChange)
                    }

                    item("availability") {
                        AvailabilityItem(currentState, viewModel::onChange)
                    }
                }

                // The dialog is drawn on every recomposition while uiMessage is non-null, so it
                // stays until the view model's state no longer carries a message.
                if (currentState.uiMessage != null) {
                    StandardUpdateResultDialog(
                        message = currentState.uiMessage,
                        onDismiss = viewModel::onMessageShown,
                    )
                }
            }
        }
    }
}


/**
 * Name section: a title above SmpwName, with separate handlers for the two name fields.
 */
@Composable
private fun LazyItemScope.NameItem(
    user: SmpwUser,
    onChange: (SmpwUser) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(
            text = stringResource(id = R.string.schedules_public_witnessing_name),
            modifier = Modifier
                .padding(HGTheme.localPaddings.default),
            style = MaterialTheme.typography.titleMedium,
        )

        // This is keyed on user because the lambda captures it. If the key were only onChange, a
        // later edit would copy a stale user. For example, after firstName changes, a lastName
        // edit would copy the old user and undo the first-name change.
        val onNameChanged1 =
            remember(key1 = user, key2 = onChange) {
                { it: String ->
                    onChange(user.copy(firstName = it))
                }
            }

        // This uses the same keys for the same reason, so a last-name edit keeps whatever first
        // name is currently in user.
        val onNameChanged2 =
            remember(key1 = user, key2 = onChange) {
                { it: String ->
                    onChange(user.copy(lastName = it))
                }
            }

        SmpwName(
            user = user,
            onNameChanged1 = onNameChanged1,
            onNameChanged2 = onNameChanged2,
        )
    }
}

/**
 * Frequency section: SmpwFrequency reports an Int for daily, weekly or monthly, and each handler
 * turns it into a new availability.
 */
@Composable
private fun LazyItemScope.FrequencyItem(
    user: SmpwUser,
    onChange: (SmpwUiState.Ready.Availability) -> Unit,
    availability: SmpwUiState.Ready.Availability,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(
            text = stringResource(id = R.string.schedules_public_witnessing_frequency),
            modifier = Modifier
                .padding(HGTheme.localPaddings.default),
            style = MaterialTheme.typography.titleMedium,
        )

        // Each handler asks the current availability to derive the updated value and passes that
        // result to onChange. Keying on availability means the derivation always starts from the
        // latest state, not from the state at first composition.
        val onChangeWeekly =
            remember(key1 = onChange, key2 = availability) {
                { it: Int ->
                    onChange(availability.onChangeWeekly(it))
                }
            }

        val onChangeMonthly =
            remember(key1 = onChange, key2 = availability) {
                { it: Int ->
                    onChange(availability.onChangeMonthly(it))
                }
            }

        val onChangeDaily =
            remember(key1 = onChange, key2 = availability) {
                { it: Int ->
                    onChange(availability.onChangeDaily(it))
                }
            }

        // user is passed only for display; every change goes out through the three handlers.
        SmpwFrequency(
            user = user,
            onDaily = onChangeDaily,
            onWeekly = onChangeWeekly,
            onMonthly = onChangeMonthly,
        )
    }
}

/**
 * Availability section: a title above SmpwAvailability, which hands back a complete new
 * availability value.
 */
@Composable
private fun LazyItemScope.AvailabilityItem(
    availability: SmpwUiState.Ready.Availability,
    onChange: (SmpwUiState.Ready.Availability) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(
            text = stringResource(id = R.string.smpw_availability),
            modifier = Modifier
                .padding(HGTheme.localPaddings.default),
            style = MaterialTheme.typography.titleMedium,
        )

        // This is keyed only on onChange because the lambda captures nothing else; it forwards the
        // new availability unchanged.
        val onChange1 =
            remember(key1 = onChange) {
                { it: SmpwUiState.Ready.Availability ->
                    onChange(it)
                }
            }

        SmpwAvailability(
            availability = availability,
            onChange = onChange1,
        )
    }
}
