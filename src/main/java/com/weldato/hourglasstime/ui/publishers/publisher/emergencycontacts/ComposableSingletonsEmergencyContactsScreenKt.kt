/*
 * Reusable composable lambdas for the emergency contacts screen: four icons and a title, each
 * pulling its label from string resources when it composes. Preview content lambdas follow. Each
 * builds an EmergencyContactsViewModel.UIState for one case (no contacts, a selected contact, or a
 * selected contact while a save is in progress) and renders EmergencyContactsStateless with empty
 * callbacks. The values are top-level vals, so each lambda is created once and the same instance
 * is passed wherever it is used.
 */
package com.weldato.hourglasstime.ui.publishers.publisher.emergencycontacts

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.ui.common.CircularIcon
import com.weldato.hourglasstime.ui.previewprovider.UserPreviewProvider

/**
 * Edit icon whose content description is resolved from general_edit during composition, so it
 * follows the current resources.
 */
internal val editIcon: @Composable () -> Unit = { Icon(Icons.Default.Edit, stringResource(R.string.general_edit)) }

/**
 * Add icon labelled with the general_new string.
 */
internal val addIcon: @Composable () -> Unit = { Icon(Icons.Default.Add, stringResource(R.string.general_new)) }

/**
 * Warning drawable shown inside CircularIcon rather than a plain Icon, labelled with the
 * userinfo_family_contact string.
 */
internal val warningIcon: @Composable () -> Unit = { CircularIcon(painterResource(R.drawable.warning), stringResource(R.string.userinfo_family_contact)) }

/**
 * Title text taken from the emergency contacts tab string.
 */
internal val emergencyContactsTitle: @Composable () -> Unit = { Text(stringResource(R.string.userinfo_tab_emergency_contacts)) }

/**
 * Chevron drawable loaded through painterResource, labelled with the same userinfo_family_contact
 * string as the warning icon.
 */
internal val chevronIcon: @Composable () -> Unit = { Icon(painterResource(R.drawable.chevron_right), stringResource(R.string.userinfo_family_contact)) }

// Preview content: no contacts, user loaded
internal val emptyContactsPreview: @Composable ColumnScope.() -> Unit = {
        val state = EmergencyContactsViewModel.UIState(emptyList(), userStatus = AsyncWork.Successful(UserPreviewProvider.user1))
        EmergencyContactsStateless(state, { }, { }, { }, { }, { })
      }

// Preview content: a contact is selected
internal val selectedContactPreview: @Composable ColumnScope.() -> Unit = {
        val state = EmergencyContactsViewModel.UIState(emptyList(), UserPreviewProvider.emergencyContact1, userStatus = AsyncWork.Successful(UserPreviewProvider.user1))
        EmergencyContactsStateless(state, { }, { }, { }, { }, { })
      }

// Preview content: the selected contact is being deleted
internal val deletingContactPreview: @Composable ColumnScope.() -> Unit = {
        val state = EmergencyContactsViewModel.UIState(emptyList(), UserPreviewProvider.emergencyContact1, saveEmergencyContactStatus = AsyncWork.InProgress(), userStatus = AsyncWork.Successful(UserPreviewProvider.user1))
        EmergencyContactsStateless(state, { }, { }, { }, { }, { })
      }
