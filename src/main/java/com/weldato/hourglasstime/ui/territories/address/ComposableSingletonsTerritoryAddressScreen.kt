/*
 * Top-level composable lambdas supply fixed labels, icons and button texts for the territory
 * address screen, and a preview renders TerritoryAddressView with sample state. Each lambda calls
 * stringResource when it is composed, so its text follows the current locale and configuration.
 * Lambdas with a RowScope receiver fit button content slots, while plain ones fit label, title and
 * text slots. The preview passes no-op callbacks, so it renders layout only.
 */
package com.weldato.hourglasstime.ui.territories.address

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.weldato.hourglasstime.R
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.TerritoryAddress
import com.weldato.hourglasstime.models.WhoamiTerritorySettings
import com.weldato.hourglasstime.service.model.LocationState
import com.weldato.hourglasstime.ui.theme.HGTheme
import com.weldato.hourglasstime.ui.helpers.PreviewHelper

/**
 * Defined once at top level, so every recomposition passes the same lambda instance instead of
 * building a new one at the call site.
 */
internal val territoriesLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.schedules_territory_territories))
}

internal val deleteIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Delete,
        contentDescription = stringResource(R.string.general_delete),
    )
}

/**
 * The RowScope receiver matches the content slot type of Material3 buttons, so this lambda can be
 * passed directly as button content.
 */
internal val deleteButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.general_delete))
}

internal val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.general_cancel))
}

internal val confirmButtonText: @Composable () -> Unit = {
    Text(stringResource(R.string.popup_confirm_general))
}

internal val confirmTitleText: @Composable () -> Unit = {
    Text(stringResource(R.string.popup_confirm_title))
}

internal val dontSaveButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.popup_lose_changes_button_dont_save))
}

/**
 * Its content is the same as cancelButtonText, and its type is also RowScope-based, so either one
 * fits the same slots.
 */
internal val cancelTextButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.general_cancel))
}

internal val loseChangesText: @Composable () -> Unit = {
    Text(stringResource(R.string.popup_lose_changes_general))
}

internal val confirmTitleDialogText: @Composable () -> Unit = {
    Text(stringResource(R.string.popup_confirm_title))
}

internal val emergencyNotesLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.userinfo_emergency_notes))
}

internal val addressLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.userinfo_address))
}

/**
 * A null contentDescription marks this icon as decorative for accessibility services. Its tint
 * comes from HGTheme.localColors, not from the icon's default color.
 */
internal val locationIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.LocationOn,
        contentDescription = null,
        tint = HGTheme.localColors.googleMapStrokeColor,
    )
}

internal val addressLine2Label: @Composable () -> Unit = {
    Text(stringResource(R.string.userinfo_address_2))
}

internal val cityLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.userinfo_address_city))
}

internal val stateLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.userinfo_address_state))
}

internal val postalCodeLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.userinfo_address_postal_code))
}

internal val nameLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.general_name))
}

internal val phoneLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.general_phone))
}

internal val editButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.general_edit))
}

@Composable
@Preview
internal fun TerritoryAddressPreview() {
    PreviewHelper {
        // Arguments are positional, so their order must match TerritoryAddressView's parameter
        // list. The sample state has loading off, no error, a successful empty visit list, no
        // location permission, editing allowed and nothing being edited. The two-parameter
        // callback ignores both of its values. The lambda returning 0 satisfies a callback that
        // must produce a value.
        TerritoryAddressView(
            TerritoryAddressUiState(
                languageCode = "en",
                countryCode = "US",
                territoryId = 1,
                isLoading = false,
                error = null,
                visits = AsyncWork.Successful(emptyList()),
                address = TerritoryAddress(0, 1),
                territorySettings = WhoamiTerritorySettings(),
                locationState = LocationState.NoPermission,
                canEdit = true,
                editingAddress = null,
                editingVisit = null,
            ),
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            { _, _ -> },
            {},
            { 0 },
            {},
            {}
        )
    }
}
