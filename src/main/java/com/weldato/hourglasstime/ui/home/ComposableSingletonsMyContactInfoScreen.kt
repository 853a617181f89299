/*
 * Supplies fixed composable content for the contact info screen: icons for save, edit and phone,
 * text labels for email, phone and address fields, and four preview bodies. Each preview renders
 * MyContactViewStateless with a UIState built from the preview providers and passes null for its
 * second parameter. Three previews keep an isEditing flag that their onEditIsReadOnlyChange
 * callback inverts, so a read-only request flips the form on the next recomposition. The fourth
 * uses UIState defaults and a callback that does nothing. No state is shared between previews, and
 * no call order is required.
 */
package com.weldato.hourglasstime.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.ui.previewprovider.AddressPreviewProvider
import com.weldato.hourglasstime.ui.previewprovider.CongregationPreviewProvider
import com.weldato.hourglasstime.ui.previewprovider.UserPreviewProvider

/**
 * Composable lambdas of the contact info screen held as singletons, so that each one keeps
 * the same instance across recompositions.
 */
object `ComposableSingletons$MyContactInfoScreen` {

	/**
	 * Save icon from a drawable resource, with the localized save string as its content
	 * description.
	 */
	internal val `lambda$105273323`: @Composable () -> Unit = @Composable {
		Icon(
			painterResource(R.drawable.save),
			stringResource(R.string.general_save)
		)
	}

	/**
	 * Edit icon from the Material default set, described with the localized edit string.
	 */
	internal val `lambda$_1926441182`: @Composable () -> Unit = @Composable {
		Icon(
			Icons.Default.Edit,
			stringResource(R.string.general_edit)
		)
	}

	internal val `lambda$2104539706`: @Composable () -> Unit = @Composable {
		Text(stringResource(R.string.userinfo_email))
	}

	internal val `lambda$_1458263183`: @Composable () -> Unit = @Composable {
		Text(stringResource(R.string.userinfo_cellphone))
	}

	/**
	 * A null content description leaves this phone icon without a spoken label.
	 */
	internal val `lambda$_1677728075`: @Composable () -> Unit = @Composable {
		Icon(
			Icons.Default.Phone,
			null
		)
	}

	internal val `lambda$797240626`: @Composable () -> Unit = @Composable {
		Text(stringResource(R.string.userinfo_homephone))
	}

	/**
	 * Same icon and null description as lambda$_1677728075, held as its own val.
	 */
	internal val `lambda$577775734`: @Composable () -> Unit = @Composable {
		Icon(
			Icons.Default.Phone,
			null
		)
	}

	/**
	 * Address field labels follow, each from its own string resource. The country label uses a
	 * congprofile string rather than a userinfo one.
	 */
	internal val `lambda$_430655479`: @Composable () -> Unit = @Composable {
		Text(stringResource(R.string.userinfo_address))
	}

	internal val `lambda$1638373156`: @Composable () -> Unit = @Composable {
		Text(stringResource(R.string.userinfo_address_2))
	}

	internal val `lambda$1595423232`: @Composable () -> Unit = @Composable {
		Text(stringResource(R.string.userinfo_address_city))
	}

	internal val `lambda$1362083419`: @Composable () -> Unit = @Composable {
		Text(stringResource(R.string.userinfo_address_state))
	}

	internal val `lambda$903447900`: @Composable () -> Unit = @Composable {
		Text(stringResource(R.string.userinfo_address_postal_code))
	}

	internal val `lambda$444812381`: @Composable () -> Unit = @Composable {
		Text(stringResource(R.string.congprofile_country))
	}

	/**
	 * The ColumnScope receiver means this body is invoked inside a Column.
	 */
	internal val `lambda$1737947069`: @Composable ColumnScope.() -> Unit =
		@Composable {
			// Remembered so the preview can switch modes. onEditIsReadOnlyChange writes here, and the new
			// value reaches uiState on recomposition. It starts in editing mode so the editable
			// form shows first.
			val isEditing = remember { mutableStateOf(true) }
			// User, address and save callbacks are empty, so edits in the preview change nothing
			// and saving does nothing. Wrapping each lambda in remember keeps one instance across
			// recompositions.
			MyContactViewStateless(
				uiState =
					MyContactViewModel.UIState(
						authUser = UserPreviewProvider.user1,
						country = CongregationPreviewProvider.congregation.country.code,
						address = AddressPreviewProvider.address1,
						canEdit = true,
						isEditReadOnly = !isEditing.value
					),
				null,
				onEditIsReadOnlyChange = remember {
					{
						// The callback receives the requested read-only flag and stores its
						// inverse. For example, true sets isEditing to false, so UIState gets
						// isEditReadOnly = !false = true, matching the request.
						value: Boolean ->
						isEditing.value = !value
					}
				},
				onUserChange = remember { {} },
				onAddressChange = remember { {} },
				onSave = remember { {} },
				onNavigateBack = remember { {} }
			)
		}

	/**
	 * Same setup as lambda$1737947069, plus an InProgress updateStatus, so the form renders while
	 * a save is running.
	 */
	internal val `lambda$_415086097`: @Composable ColumnScope.() -> Unit =
		@Composable {
			// Starting at true keeps the form editable while the in-progress status shows.
			val isEditing = remember { mutableStateOf(true) }
			MyContactViewStateless(
				uiState =
					MyContactViewModel.UIState(
						authUser = UserPreviewProvider.user1,
						country = CongregationPreviewProvider.congregation.country.code,
						address = AddressPreviewProvider.address1,
						canEdit = true,
						isEditReadOnly = !isEditing.value,
						updateStatus = AsyncWork.InProgress()
					),
				null,
				onEditIsReadOnlyChange = remember {
					{
						value: Boolean ->
						isEditing.value = !value
					}
				},
				onUserChange = remember { {} },
				onAddressChange = remember { {} },
				onSave = remember { {} },
				onNavigateBack = remember { {} }
			)
		}

	/**
	 * With isEditing false, isEditReadOnly is true. Paired with Successful(Unit), the screen shows
	 * as read-only after a finished save.
	 */
	internal val `lambda$_2046481174`: @Composable ColumnScope.() -> Unit =
		@Composable {
			val isEditing = remember { mutableStateOf(false) }
			MyContactViewStateless(
				uiState =
					MyContactViewModel.UIState(
						authUser = UserPreviewProvider.user1,
						country = CongregationPreviewProvider.congregation.country.code,
						address = AddressPreviewProvider.address1,
						canEdit = true,
						isEditReadOnly = !isEditing.value,
						updateStatus = AsyncWork.Successful(Unit)
					),
				null,
				onEditIsReadOnlyChange = remember {
					{
						value: Boolean ->
						isEditing.value = !value
					}
				},
				onUserChange = remember { {} },
				onAddressChange = remember { {} },
				onSave = remember { {} },
				onNavigateBack = remember { {} }
			)
		}

	/**
	 * Uses user2 and address2 instead of the first samples.
	 */
	internal val `lambda$174173823`: @Composable ColumnScope.() -> Unit =
		@Composable {
			// Only user, country code and address are given, so the other UIState fields keep
			// their defaults. onEditIsReadOnlyChange ignores its argument, so the mode never changes in
			// this preview.
			MyContactViewStateless(
				uiState =
					MyContactViewModel.UIState(
						authUser = UserPreviewProvider.user2,
						country = CongregationPreviewProvider.congregation.country.code,
						address = AddressPreviewProvider.address2
					),
				null,
				onEditIsReadOnlyChange = remember { {} },
				onUserChange = remember { {} },
				onAddressChange = remember { {} },
				onSave = remember { {} },
				onNavigateBack = remember { {} }
			)
		}


}
