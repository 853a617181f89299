/*
 * Holds fixed composable lambdas for the user details screen. Most of them show one
 * string-resource label or one icon. The five ColumnScope lambdas at the end load sample data from
 * UserPreviewProvider into remembered mutableStateOf holders. They render the personal, contact,
 * address, spiritual and full detail views with that data. Their change callbacks write the new
 * value back into the holder, so the view recomposes with the edit. Each val is built once when
 * the object initializes, so every caller shares the same lambda instance.
 */
package com.weldato.hourglasstime.ui.publishers.publisher

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.PermissionType
import com.weldato.hourglasstime.repository.HGGlobals
import com.weldato.hourglasstime.ui.previewprovider.UserPreviewProvider
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.utils.Formatters

import java.util.Locale

// Shared composable lambdas for the user details screen and its previews.
internal object `ComposableSingletons$UserDetails` {
    internal val `lambda$889114350`: @Composable () -> Unit = {
        Text(stringResource(id = R.string.userinfo_emergency_notes))
    }
    internal val `lambda$-1167633184`: @Composable () -> Unit = {
        Text(stringResource(id = R.string.general_first_name))
    }
    internal val `lambda$1614547287`: @Composable () -> Unit = {
        Text(stringResource(id = R.string.general_last_name))
    }
    internal val `lambda$1692668376`: @Composable () -> Unit = {
        Text(stringResource(id = R.string.userinfo_name_middle))
    }
    internal val `lambda$1770789465`: @Composable () -> Unit = {
        Text(stringResource(id = R.string.userinfo_name_suffix))
    }
    /**
     * The label is chosen each time this lambda composes: when HGGlobals.isE2E is true it shows
     * userinfo_label, otherwise userinfo_preferred_name.
     */
    internal val `lambda$1848910554`: @Composable () -> Unit = {
        Text(stringResource(id = if (HGGlobals.isE2E) R.string.userinfo_label else R.string.userinfo_preferred_name))
    }
    internal val `lambda$-1201220870`: @Composable () -> Unit = {
        Text(stringResource(id = R.string.userinfo_email))
    }
    internal val `lambda$807020131`: @Composable () -> Unit = {
        Text(stringResource(id = R.string.userinfo_cellphone))
    }
    /**
     * contentDescription is null, so accessibility services skip the icon and the label next to it
     * must carry the meaning; the same holds for the phone icons at 60 and 66.
     */
    internal val `lambda$-1004018529`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Phone, contentDescription = null)
    }
    internal val `lambda$-160940798`: @Composable () -> Unit = {
        Text(stringResource(id = R.string.userinfo_homephone))
    }
    internal val `lambda$-1971979458`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Phone, contentDescription = null)
    }
    internal val `lambda$-1128901727`: @Composable () -> Unit = {
        Text(stringResource(id = R.string.userinfo_otherphone))
    }
    internal val `lambda$1355026909`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Phone, contentDescription = null)
    }
    /**
     * Drawn at a fixed 24dp and tinted with the theme's emergency color; its description reuses
     * the emergency contacts tab string.
     */
    internal val `lambda$988757395`: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.contact_emergency),
            contentDescription = stringResource(R.string.userinfo_tab_emergency_contacts),
            modifier = Modifier.size(24.dp),
            tint = HGTheme.localColors.emergency
            )
    }
    /**
     * Uses the same emergency color as the icon at 69, with the theme's default start padding.
     */
    internal val `lambda$1166512151`: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.userinfo_tab_emergency_contacts),
            modifier = Modifier.padding(start = HGTheme.localPaddings.default),
            color = HGTheme.localColors.emergency
            )
    }
    /**
     * Chevron at the same 24dp size as the emergency icon, with the same description string.
     */
    internal val `lambda$-129423118`: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.chevron_right),
            contentDescription = stringResource(R.string.userinfo_tab_emergency_contacts),
            modifier = Modifier.size(24.dp))
    }
    internal val `lambda$-1446204766`: @Composable () -> Unit = {
        Text(stringResource(id = R.string.userinfo_address))
    }
    internal val `lambda$-989990901`: @Composable () -> Unit = {
        Text(stringResource(id = R.string.userinfo_address_2))
    }
    internal val `lambda$-88922966`: @Composable () -> Unit = {
        Text(stringResource(id = R.string.userinfo_address_city))
    }
    internal val `lambda$812144969`: @Composable () -> Unit = {
        Text(stringResource(id = R.string.userinfo_address_state))
    }
    internal val `lambda$1713212904`: @Composable () -> Unit = {
        Text(stringResource(id = R.string.userinfo_address_postal_code))
    }
    /**
     * Takes its label from the congprofile_country resource rather than a userinfo one.
     */
    internal val `lambda$-1680686457`: @Composable () -> Unit = {
        Text(stringResource(id = R.string.congprofile_country))
    }
    internal val `lambda$-2052395073`: @Composable () -> Unit = {
        Text(stringResource(id = R.string.userinfo_pioneer_id))
    }
    /**
     * remember keeps the sample user across recompositions, and onUserChange replaces it so edits
     * show up. The date formatter is pinned to the "en" language tag, so dates look the same
     * whatever the device locale.
     */
    internal val `lambda$-1835639660`: @Composable ColumnScope.() -> Unit = {
        val user = remember { mutableStateOf(UserPreviewProvider.user1) }
        UserPersonalDetails(
            user = user.value,
            dateTimeFormatter = Formatters.shortDate.withLocale(Locale.forLanguageTag("en")),
            onUserChange = {
                user.value = it
            })
    }
    /**
     * The empty trailing lambda passes a no-op as the last parameter of UserContacts.
     */
    internal val `lambda$1100325739`: @Composable ColumnScope.() -> Unit = {
        val user = remember { mutableStateOf(UserPreviewProvider.user1) }
        UserContacts(
            user = user.value,
            onUserChange = {
                user.value = it
            }) {}
    }
    /**
     * Passes readOnly = true, yet onAddressChange still writes back, so any change UserAddress
     * reports would still update the state.
     */
    internal val `lambda$1859857958`: @Composable ColumnScope.() -> Unit = {
        val address = remember { mutableStateOf(UserPreviewProvider.address1) }
        UserAddress(
            address = address.value,
            readOnly = true,
            onAddressChange = {
                address.value = it
            })
    }
    /**
     * Read-only like the address sample, with the same "en" formatter so dates render the same on
     * every device.
     */
    internal val `lambda$1858422155`: @Composable ColumnScope.() -> Unit = {
        val user = remember { mutableStateOf(UserPreviewProvider.user1) }
        UserSpiritualDetails(
            user = user.value,
            readOnly = true,
            dateTimeFormatter = Formatters.shortDate.withLocale(Locale.forLanguageTag("en")),
            onUserChange = {
                user.value = it
            })
    }
    /**
     * Keeps user and address in two separate states, so each callback updates only its own part.
     * The UIState is rebuilt from both on every recomposition, and its permissions list holds
     * every PermissionType value. readOnly is false, and the refresh, emergency contact and save
     * callbacks do nothing.
     */
    internal val `lambda$2136578036`: @Composable ColumnScope.() -> Unit = {
        val user = remember { mutableStateOf(UserPreviewProvider.user1) }
        val address = remember { mutableStateOf(UserPreviewProvider.address1) }
        UserDetailsView(
            uiState = UserDetailsViewModel.UIState(permissions = PermissionType.values().toList(),
                user = user.value,
                userAddress = address.value,
                dateTimeFormatter = Formatters.shortDate.withLocale(Locale.forLanguageTag("en"))
                ),
            readOnly = false,
            onRefreshUser = { _ -> },
            onUserChange = { it ->
                user.value = it
            },
            onAddressChange = { it ->
                address.value = it
            },
            onEmergencyContactRequest = {},
            onSaveUserDismiss = {},
            onSaveUserStatus = {}
        )
    }
}
