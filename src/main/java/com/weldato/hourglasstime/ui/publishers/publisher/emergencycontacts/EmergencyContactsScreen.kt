/*
 * Shows a user's emergency contacts either as a list or, once one is selected, as a form for that
 * single contact that can be edited and saved. EmergencyContactsScreen gets a view model for
 * userId from Koin, collects its UI state and passes that state and the view model callbacks to
 * EmergencyContactsStateless, which draws everything from the state. One callback handles both
 * selecting and clearing: a non-null contact switches to the form and null returns to the list.
 * Back first leaves the form, and it leaves the screen only when no contact is selected. Edit mode
 * lives locally in the stateless composable and is reset to read-only on back and after saving.
 */
package com.weldato.hourglasstime.ui.publishers.publisher.emergencycontacts

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.EmergencyContact
import com.weldato.hourglasstime.ui.common.ErrorDialog
import com.weldato.hourglasstime.ui.common.HGSaveButton
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.previewprovider.UserPreviewProvider
import com.weldato.hourglasstime.ui.publishers.publisher.emergencycontacts.EmergencyContactsViewModel.UIState
import com.weldato.hourglasstime.ui.theme.HGIcons
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.throwable
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

@Destination<RootGraph>(
    navArgs = EmergencyContactsNavigationArgs::class,
)
@Composable
fun EmergencyContactsScreen(
    navigator: DestinationsNavigator,
    userId: Int,
) {

    // userId goes to Koin as a parameter, so the view model is built for this user.
    val viewModel: EmergencyContactsViewModel = koinViewModel { parametersOf(userId) }
    // Collection runs only while the lifecycle is at least STARTED, and each new UIState
    // recomposes the screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Back works in two steps. With a contact open, passing null clears the selection and the list
    // shows again. Otherwise the screen is popped.
    EmergencyContactsStateless(
        uiState = state,
        onNavigateBack = {
            if (state.emergencyContact != null) {
                viewModel.onEmergencyContactChangedOrSelected(null)
            } else {
                navigator.popBackStack()
            }
        },
        onRefreshUser = remember(viewModel) { viewModel::refreshUser },
        onAddEmergencyContact = remember(viewModel) { viewModel::onAddEmergencyContact },
        onEmergencyContactChangedOrSelected = remember(viewModel) { viewModel::onEmergencyContactChangedOrSelected },
        onSaveEmergencyContact = remember(viewModel) { viewModel::onSaveEmergencyContact },
    )
}

@Composable
fun EmergencyContactsStateless(
    uiState: UIState,
    onNavigateBack: () -> Unit,
    onRefreshUser: (forceRefresh: Boolean) -> Unit,
    onAddEmergencyContact: () -> Unit,
    onEmergencyContactChangedOrSelected: (EmergencyContact?) -> Unit,
    onSaveEmergencyContact: () -> Unit,
) {
    // Edit mode is kept here and not in UIState, and it starts true, so an opened contact shows
    // read-only. It is not tied to a particular contact, so every way out of the form must reset
    // it.
    var isReadOnly by remember { mutableStateOf(true) }

    // The same flag drives the pull indicator and disables the edit, save and add buttons while
    // loading.
    val refreshing = uiState.isLoading

    // A pull always asks for a forced refresh by passing true.
    val pullRefreshState = rememberPullRefreshState(refreshing, {onRefreshUser(true)} )

    Screen(
        topBar = {
            TopAppBar(
                colors = hgTopAppBarColors(),
                title = { Text(text = uiState.emergencyContact?.name
                    ?: stringResource(R.string.userinfo_tab_emergency_contacts)
                )},
                navigationIcon = {
                    NavigationIconBack{
                        // Reset before going back, so the next contact opened starts read-only.
                        isReadOnly = true
                        onNavigateBack()
                    }
                },
                actions = {

                    if(uiState.hasUpdatePermission) {
                        // Actions show only with update permission. With a contact open, one
                        // button switches between edit and save. On the list, an add button shows
                        // instead.
                        if (uiState.emergencyContact != null) {
                            if (isReadOnly) {
                                IconButton(
                                    onClick = {isReadOnly = false},
                                    enabled = !refreshing
                                ) {
                                    Icon(HGIcons.edit, stringResource(R.string.field_edit))
                                }
                            } else {
                                // Read-only is restored as soon as the save callback returns,
                                // without waiting for the result. A failure appears later through
                                // saveEmergencyContactStatus.
                                HGSaveButton(
                                    enabled = !refreshing,
                                    onClick = {
                                        onSaveEmergencyContact()
                                        isReadOnly = true
                                    }
                                )
                            }
                        } else {
                            // Editable is set before the add callback, so the contact that the
                            // view model then selects opens ready for input.
                            IconButton(
                                onClick = {
                                    isReadOnly = false
                                    onAddEmergencyContact()
                                },
                                enabled = !refreshing
                            ) {
                                Icon(HGIcons.add, stringResource(R.string.general_add))
                            }
                        }
                    }
                }
            )
        },
        content = { paddingValues ->
            Column(modifier = Modifier
                .padding(paddingValues)
            ) {

                // The pull-refresh modifier wraps both the form and the list, so refresh works in
                // either mode.
                Box(modifier = Modifier.pullRefresh(pullRefreshState)) {
                    if (uiState.emergencyContact != null) {

                        // The form scrolls by itself. Edits come back through the same callback
                        // that selects a contact from the list.
                        EmergencyContactFormView(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(paddingValues)
                                .padding(bottom = HGTheme.localPaddings.default)
                                .verticalScroll(rememberScrollState()),
                            emergencyContact = uiState.emergencyContact,
                            isReadOnly = isReadOnly,
                            onEmergencyContactChange = onEmergencyContactChangedOrSelected
                        )
                    } else {
                        // Tapping an item passes that contact to the shared callback, which
                        // switches this Box to the form.
                        EmergencyContactsList(
                            emergencyContacts = uiState.emergencyContactList,
                            onEmergencyContactSelected = onEmergencyContactChangedOrSelected
                        )
                    }


                    // It is drawn last in the Box, so it sits above the content at top center.
                    PullRefreshIndicator(uiState.isLoading, pullRefreshState, Modifier.align(Alignment.TopCenter))
                }
            }

            uiState.userStatus?.throwable?.let {
                // A user load error takes precedence. The ?: run branch runs only when userStatus
                // has no throwable, so at most one dialog shows. When localizedMessage is null,
                // the generic unknown-error text is used.
                ErrorDialog(
                    error = it.localizedMessage ?: stringResource(R.string.general_unknown_error),
                    onDismiss = { onNavigateBack(); }
                )
            } ?: run {

                // Dismissing either dialog runs the same two-step back: it closes the form if one
                // is open, otherwise it leaves the screen.
                uiState.saveEmergencyContactStatus?.throwable?.let {
                    ErrorDialog(
                        error = it.localizedMessage ?: stringResource(R.string.general_unknown_error),
                        onDismiss = { onNavigateBack(); }
                    )
                }
            }

            BackHandler {
                // System back is intercepted whenever this content is shown and takes the same
                // path as the top-bar arrow, so read-only is always reset first.
                isReadOnly = true
                onNavigateBack()
            }
        }
    )
}

@Composable
private fun EmergencyContactsList(
    emergencyContacts: List<EmergencyContact>,
    onEmergencyContactSelected: (EmergencyContact) -> Unit,
) {

    // The list position survives recomposition but is not saved when this composable leaves
    // composition.
    val listState = rememberLazyListState()

    // Items are spaced by the theme's tiny padding.
    LazyColumn(
        state = listState,
        verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.tiny),
    ) {
        // Each key is the contact id with an "ec_" prefix. Lazy list keys must be unique, so two
        // contacts with the same id would fail here.
        items(
            items = emergencyContacts,
            key = { "ec_${it.id}" }
        ) { emergencyContact ->
            emergencyContactItem(emergencyContact, onEmergencyContactSelected)
        }
    }
}

/**
 * Preview of list mode. Only userStatus is set, holding a user with two contacts and no selection.
 */
@Composable
@PreviewLightDark
private fun EmergencyContactsStateless_PreviewList() {
    PreviewHelper {
        // The list shown comes from UIState.emergencyContactList, which is not set directly here.
        val uiState = UIState(
            userStatus = AsyncWork.Successful(UserPreviewProvider.user1.copy(emergencyContacts = listOf(UserPreviewProvider.emergencyContact1, UserPreviewProvider.emergencyContact2))),
        )


        EmergencyContactsStateless(
            uiState = uiState,
            onNavigateBack = {},
            onRefreshUser = {},
            onAddEmergencyContact = {},
            onEmergencyContactChangedOrSelected = {},
            onSaveEmergencyContact = {},
        )
    }
}

/**
 * Preview of form mode with one selected contact, shown read-only because isReadOnly starts true.
 */
@Composable
@PreviewLightDark
private fun EmergencyContactsStateless_PreviewForm() {
    PreviewHelper {
        // Without a userStatus, no error dialog can appear in this preview.
        val uiState = UIState(
            emergencyContact = UserPreviewProvider.emergencyContact1,
        )

        EmergencyContactsStateless(
            uiState = uiState,
            onNavigateBack = {},
            onRefreshUser = {},
            onAddEmergencyContact = {},
            onEmergencyContactChangedOrSelected = {},
            onSaveEmergencyContact = {},
        )
    }
}

/**
 * Preview of the loading state, with userStatus in progress.
 */
@Composable
@PreviewLightDark
private fun EmergencyContactsStateless_PreviewLoading() {
    PreviewHelper {
        // The callbacks do nothing, so the buttons and pull have no effect in the previews.
        EmergencyContactsStateless(
            uiState = UIState(
                userStatus = AsyncWork.InProgress()
            ),
            onNavigateBack = {},
            onRefreshUser = {},
            onAddEmergencyContact = {},
            onEmergencyContactChangedOrSelected = {},
            onSaveEmergencyContact = {},
        )
    }
}
