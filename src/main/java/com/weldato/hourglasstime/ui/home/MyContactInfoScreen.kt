/*
 * Displays the signed-in user's contact details and lets the user edit the email, phone and
 * address fields in place. MyContactInfoScreen gets a MyContactViewModel from Koin and collects
 * its uiState with lifecycle awareness. It hands that state and the model's callbacks to
 * MyContactViewStateless, which only draws and forwards events. Each edit builds a copy of the
 * User or Address with one field changed and sends it back through onUserChange or
 * onAddressChange, so every field shows only what uiState holds. isEditReadOnly switches between
 * viewing and editing, canEdit controls whether editing can start, and updateStatus selects the
 * save dialog or the waiting overlay.
 */
package com.weldato.hourglasstime.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.Address
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.ui.common.CancelButton
import com.weldato.hourglasstime.ui.common.EditButton
import com.weldato.hourglasstime.ui.common.NavigationIconBack
import com.weldato.hourglasstime.ui.common.ReadOnlyTextViewWithLabel
import com.weldato.hourglasstime.ui.common.SaveButton
import com.weldato.hourglasstime.ui.common.SaveDialog
import com.weldato.hourglasstime.ui.common.Screen
import com.weldato.hourglasstime.ui.common.WaitingOverlay
import com.weldato.hourglasstime.ui.common.hgTopAppBarColors
import com.weldato.hourglasstime.ui.helpers.PreviewHelper
import com.weldato.hourglasstime.ui.helpers.PreviewHgTheme
import com.weldato.hourglasstime.ui.previewprovider.UserPreviewProvider
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.add
import com.weldato.hourglasstime.ui.utils.openDial
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import org.koin.compose.viewmodel.koinViewModel

/**
 * This is the navigation entry point in the root graph. The back action pops this destination off
 * the navigator's back stack.
 */
@Destination<RootGraph>
@Composable
fun MyContactInfoScreen(
  navigator: DestinationsNavigator,
) {
  // Koin resolves the model for the current ViewModel store owner, so the same instance is kept
  // across recompositions and configuration changes.
  val model = koinViewModel<MyContactViewModel>()
  // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
  // recomposes this call whenever a new UIState is emitted.
  MyContactViewStateless(
    uiState = model.uiState.collectAsStateWithLifecycle().value,
    errorMessage = model.errorMessage,
    onEditIsReadOnlyChange = model::onEditIsReadOnlyChange,
    onUserChange = model::onUserChange,
    onAddressChange = model::onAddressChange,
    onSave = model::onSave,
    onNavigateBack = {
      navigator.popBackStack()
    },
  )
}

/**
 * Draws everything from its parameters and keeps no state of its own except the scroll position,
 * which is why the previews below can drive it with fixed states.
 */
@Composable
fun MyContactViewStateless(
  uiState: MyContactViewModel.UIState,
  errorMessage: String?,
  onEditIsReadOnlyChange: (Boolean) -> Unit,
  onUserChange: (User) -> Unit,
  onAddressChange: (Address) -> Unit,
  onSave: () -> Unit,
  onNavigateBack: () -> Unit,
) {
  // Every field's copy is made from this snapshot, so an edit to one field carries all other User
  // fields exactly as they were in this composition.
  val authUser = uiState.authUser
  val context = LocalContext.current

  // The top bar action depends on two flags. While editing it shows Save. When read-only and
  // canEdit is true it shows a button that turns editing on. For example, with isEditReadOnly true
  // and canEdit false, no action button appears.
  Screen(
    topBar = {
      TopAppBar(
        title = {
          Text(authUser.displayName)
        },
        navigationIcon = {
          NavigationIconBack(onNavigateBack)
        },
        actions = {
          if (!uiState.isEditReadOnly)
            IconButton(onClick = onSave, content = `ComposableSingletons$MyContactInfoScreen`.`lambda$105273323`)
          else if (uiState.canEdit)
            IconButton(onClick = { onEditIsReadOnlyChange(false) }, content = `ComposableSingletons$MyContactInfoScreen`.`lambda$_1926441182`)
        },
        colors = hgTopAppBarColors(),
      )
    },
    errorMessage = errorMessage,
  ) {
    // The scroll state starts at the top and is remembered across recompositions, so state updates
    // while typing do not reset the scroll position.
    val scrollState = rememberScrollState(0)
    // The content padding `it` from Screen is combined with a tiny inset through add. The padding
    // is applied before verticalScroll, so the inset stays fixed outside the scrolling area.
    Column(
      modifier = Modifier
        .padding(it.add(PaddingValues(HGTheme.localPaddings.tiny)))
        .verticalScroll(scrollState),
      verticalArrangement = Arrangement.spacedBy(HGTheme.localPaddings.default),
    ) {
      // The name parts always use read-only views and no change callback is wired to them, so edit
      // mode never makes them editable.
      ReadOnlyTextViewWithLabel(R.string.general_first_name, authUser.firstName)
      ReadOnlyTextViewWithLabel(R.string.userinfo_name_middle, authUser.middleName)
      ReadOnlyTextViewWithLabel(R.string.general_last_name, authUser.lastName)
      ReadOnlyTextViewWithLabel(R.string.userinfo_name_suffix, authUser.suffix)

      // A null email is shown as an empty field. Once the user types and then clears it, the
      // copied User holds an empty string rather than null.
      OutlinedTextField(
        value = authUser.email ?: "",
        onValueChange = { email -> onUserChange(authUser.copy(email = email)) },
        modifier = Modifier.fillMaxWidth(),
        readOnly = uiState.isEditReadOnly,
        label = `ComposableSingletons$MyContactInfoScreen`.`lambda$2104539706`,
        keyboardOptions = KeyboardOptions(
          imeAction = ImeAction.Next,
        ),
        singleLine = true,
      )

      // KeyboardType.Number only chooses the soft keyboard layout. It does not filter characters,
      // so pasted text of any kind still reaches onUserChange.
      OutlinedTextField(
        value = authUser.cellPhone ?: "",
        onValueChange = { cellPhone -> onUserChange(authUser.copy(cellPhone = cellPhone)) },
        modifier = Modifier.fillMaxWidth(),
        readOnly = uiState.isEditReadOnly,
        label = `ComposableSingletons$MyContactInfoScreen`.`lambda$_1458263183`,
        trailingIcon = {
          if (uiState.isEditReadOnly)
            if (!authUser.cellPhone.isNullOrBlank()) {
              // The dial button appears only in read-only mode and only when the number has
              // non-blank text. For example, a cellPhone of "  " shows no button.
              IconButton(onClick = { context.openDial(authUser.cellPhone) }, content = `ComposableSingletons$MyContactInfoScreen`.`lambda$_1677728075`)
            }
        },
        keyboardOptions = KeyboardOptions(
          keyboardType = KeyboardType.Number,
          imeAction = ImeAction.Next,
        ),
        singleLine = true,
      )

      // Home phone follows the same rules as the cell phone: it is editable only in edit mode, and
      // the dial button appears only when read-only with a non-blank number.
      OutlinedTextField(
        value = authUser.homePhone ?: "",
        onValueChange = { homePhone -> onUserChange(authUser.copy(homePhone = homePhone)) },
        modifier = Modifier.fillMaxWidth(),
        readOnly = uiState.isEditReadOnly,
        label = `ComposableSingletons$MyContactInfoScreen`.`lambda$797240626`,
        trailingIcon = {
          if (uiState.isEditReadOnly)
            if (!authUser.homePhone.isNullOrBlank()) {
              IconButton(onClick = { context.openDial(authUser.homePhone) }, content = `ComposableSingletons$MyContactInfoScreen`.`lambda$577775734`)
            }
        },
        keyboardOptions = KeyboardOptions(
          keyboardType = KeyboardType.Number,
          imeAction = ImeAction.Next,
        ),
        singleLine = true,
      )

      // The whole address block is skipped when uiState.address is null, so this screen offers no
      // way to create a missing address.
      uiState.address?.let { address ->
        OutlinedTextField(
          value = address.line1 ?: "",
          onValueChange = { line1 -> onAddressChange(address.copy(line1 = line1)) },
          modifier = Modifier.fillMaxWidth(),
          readOnly = uiState.isEditReadOnly,
          label = `ComposableSingletons$MyContactInfoScreen`.`lambda$_430655479`,
          keyboardOptions = KeyboardOptions(
            imeAction = ImeAction.Next,
          ),
          singleLine = true,
        )
        // only show the line2 if we are editing or there is a value being stored
        if (!(uiState.isEditReadOnly && address?.line2.isNullOrEmpty()))
          // Examples: read-only with line2 set to "" hides the field, while edit mode with the
          // same "" shows it empty so it can be filled in.
          OutlinedTextField(
            value = address.line2 ?: "",
            onValueChange = { line2 -> onAddressChange(address.copy(line2 = line2)) },
            modifier = Modifier.fillMaxWidth(),
            readOnly = uiState.isEditReadOnly,
            label = `ComposableSingletons$MyContactInfoScreen`.`lambda$1638373156`,
            keyboardOptions = KeyboardOptions(
              imeAction = ImeAction.Next,
            ),
            singleLine = true,
          )
        // City has no visibility condition, so it appears in both modes whenever an address
        // exists.
        OutlinedTextField(
          value = address.city ?: "",
          onValueChange = { city -> onAddressChange(address.copy(city = city)) },
          modifier = Modifier.fillMaxWidth(),
          readOnly = uiState.isEditReadOnly,
          label = `ComposableSingletons$MyContactInfoScreen`.`lambda$1595423232`,
          keyboardOptions = KeyboardOptions(
            imeAction = ImeAction.Next,
          ),
          singleLine = true,
        )
        // State and postal code use the model's hasState and hasPostalCode flags rather than the
        // address values. With isEditReadOnly true and hasState false, the state field is hidden
        // even if address.state has text.
        if (!(uiState.isEditReadOnly && !uiState.hasState))
          OutlinedTextField(
            value = address.state ?: "",
            onValueChange = { state -> onAddressChange(address.copy(state = state)) },
            modifier = Modifier.fillMaxWidth(),
            readOnly = uiState.isEditReadOnly,
            label = `ComposableSingletons$MyContactInfoScreen`.`lambda$1362083419`,
            keyboardOptions = KeyboardOptions(
              imeAction = ImeAction.Next,
            ),
            singleLine = true,
          )
        // The postal code field is hidden only when the screen is read-only and hasPostalCode is
        // false. In edit mode it is always shown.
        if (!(uiState.isEditReadOnly && !uiState.hasPostalCode))
          OutlinedTextField(
            value = address.postalCode ?: "",
            onValueChange = { postalCode -> onAddressChange(address.copy(postalCode = postalCode)) },
            modifier = Modifier.fillMaxWidth(),
            readOnly = uiState.isEditReadOnly,
            label = `ComposableSingletons$MyContactInfoScreen`.`lambda$903447900`,
            keyboardOptions = KeyboardOptions(
              imeAction = ImeAction.Next,
            ),
            singleLine = true,
          )
        // Country follows the same rule as line2: it is hidden only when the screen is read-only
        // and the stored value is null or empty.
        if (!(uiState.isEditReadOnly && address?.country.isNullOrEmpty()))
          OutlinedTextField(
            value = address.country ?: "",
            onValueChange = { country -> onAddressChange(address.copy(country = country)) },
            modifier = Modifier.fillMaxWidth(),
            readOnly = uiState.isEditReadOnly,
            label = `ComposableSingletons$MyContactInfoScreen`.`lambda$444812381`,
            keyboardOptions = KeyboardOptions(
              imeAction = ImeAction.Next,
            ),
            singleLine = true,
          )
      }

      // The bottom buttons mirror the top bar actions. Cancel only sets read-only back to true, so
      // any rollback of unsaved edits is left to the model's onEditIsReadOnlyChange.
      if (!uiState.isEditReadOnly) {
        Row(
          modifier = Modifier
            .fillMaxWidth(),
          horizontalArrangement = Arrangement.SpaceEvenly,
          verticalAlignment = Alignment.Top,
        ) {
          CancelButton { onEditIsReadOnlyChange(true) }
          SaveButton { onSave() }
        }
      } else if (uiState.canEdit) {
        // The Edit button appears only when canEdit is true. A user who cannot edit sees no
        // buttons at the bottom.
        Row(
          modifier = Modifier
            .fillMaxWidth(),
          horizontalArrangement = Arrangement.Center,
          verticalAlignment = Alignment.Top,
        ) {
          EditButton { onEditIsReadOnlyChange(false) }
        }
      }
    }
    // show dialogs and waiting overlays as needed
    when (uiState.updateStatus) {
      // Failure draws nothing in this block. The errorMessage passed to Screen is the only error
      // input to this view.
      null -> {} // nothing need be shown at this time
      is AsyncWork.Failure -> {}
      is AsyncWork.Successful -> SaveDialog()
      is AsyncWork.InProgress -> WaitingOverlay()
    }
  }
}

/**
 * Renders the read-only state, with every other UIState field left at its default.
 */
@PreviewHgTheme
@Composable
private fun MyContactInfoScreenReadOnlyPreview() {
  PreviewHelper {
    MyContactViewStateless(
      uiState = MyContactViewModel.UIState(
        authUser = UserPreviewProvider.user1,
        isEditReadOnly = true,
      ),
      errorMessage = null,
      onEditIsReadOnlyChange = {},
      onUserChange = {},
      onAddressChange = {},
      onSave = {},
      onNavigateBack = {},
    )
  }
}

/**
 * Renders edit mode with no update in flight, so neither the dialog nor the overlay is drawn.
 */
@PreviewHgTheme
@Composable
private fun MyContactInfoScreenEditablePreview() {
  PreviewHelper {
    MyContactViewStateless(
      uiState = MyContactViewModel.UIState(
        authUser = UserPreviewProvider.user1,
        isEditReadOnly = false,
        updateStatus = null,
      ),
      errorMessage = null,
      onEditIsReadOnlyChange = {},
      onUserChange = {},
      onAddressChange = {},
      onSave = {},
      onNavigateBack = {},
    )
  }
}

/**
 * Renders edit mode with a finished update, which adds the SaveDialog on top of the editable
 * fields.
 */
@PreviewHgTheme
@Composable
private fun MyContactInfoScreenSuccessPreview() {
  PreviewHelper {
    MyContactViewStateless(
      uiState = MyContactViewModel.UIState(
        authUser = UserPreviewProvider.user1,
        isEditReadOnly = false,
        updateStatus = AsyncWork.Successful(Unit),
      ),
      errorMessage = null,
      onEditIsReadOnlyChange = {},
      onUserChange = {},
      onAddressChange = {},
      onSave = {},
      onNavigateBack = {},
    )
  }
}

/**
 * Renders edit mode while an update is in progress, which draws the WaitingOverlay over the form.
 */
@PreviewHgTheme
@Composable
private fun MyContactInfoScreenInProgressPreview() {
  PreviewHelper {
    MyContactViewStateless(
      uiState = MyContactViewModel.UIState(
        authUser = UserPreviewProvider.user1,
        isEditReadOnly = false,
        updateStatus = AsyncWork.InProgress(),
      ),
      errorMessage = null,
      onEditIsReadOnlyChange = {},
      onUserChange = {},
      onAddressChange = {},
      onSave = {},
      onNavigateBack = {},
    )
  }
}
