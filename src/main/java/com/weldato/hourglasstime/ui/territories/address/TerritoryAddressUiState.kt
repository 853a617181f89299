package com.weldato.hourglasstime.ui.territories.address

import androidx.compose.runtime.Immutable
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.DelegateUser
import com.weldato.hourglasstime.models.HGTag
import com.weldato.hourglasstime.models.TerritoryAddress
import com.weldato.hourglasstime.models.TerritoryAddressVisit
import com.weldato.hourglasstime.models.WhoamiTerritorySettings
import com.weldato.hourglasstime.service.model.LocationState

/**
 * One territory address as shown, and its copy while it is edited (editingAddress, null when not
 * editing). languageCode and countryCode are the congregation's, for the language and state
 * choices.
 */
@Immutable
data class TerritoryAddressUiState(
    val languageCode: String,
    val countryCode: String,
    val territoryId: Int,
    val isLoading: Boolean,
    val error: String?,
    val visits: AsyncWork<List<TerritoryAddressVisit>>?,
    val address: TerritoryAddress,
    val territorySettings: WhoamiTerritorySettings,
    val locationState: LocationState,
    val canEdit: Boolean,
    val editingAddress: TerritoryAddress?,
    val editingVisit: TerritoryAddressVisit?,
    val territoryAddressId: Int? = null,
    val isTerritoryBusiness: Boolean = false,
    val canUpdateStatus: Boolean = false,
    val canEditTags: Boolean = false,
    val allAddressTags: List<HGTag> = emptyList(),
    val delegateUsers: List<DelegateUser> = emptyList(),
    val showVisitDialog: Boolean = false,
    val showTagEditFromVisitDialog: Boolean = false,
    // Tags chosen in the visit dialog, saved together with the visit.
    val pendingTagsForVisit: List<HGTag>? = null,
    val savingVisit: Boolean = false,
    val visitDialogError: String? = null,
)
