package com.weldato.hourglasstime.models

import kotlinx.serialization.Serializable

/**
 * A permission the signed-in user holds, as whoami lists them; the JSON value is the entry name.
 */
@Serializable(with = PermissionTypeSerializer::class)
enum class PermissionType {
    ViewUsers,
    ViewUsersMinimal,
    ViewUsersNotPublishing,
    UpdateUsers,
    UpdateUsersContactInfoGroup,
    UpdatePrivileges,
    ViewAddresses,
    UpdateAddresses,
    UpdateAddressesGroup,
    ViewEmergencyContacts,
    UpdateEmergencyContactsAll,
    UpdateEmergencyContactsGroup,
    ViewPermissions,
    ManagePermissions,
    SendPush,
    SendInvitation,
    ViewReportsAll,
    ViewReportsGroup,
    UpdateReports,
    UpdateReportsGroup,
    UpdateReportsGroupSgo,
    ViewSummary,
    ViewSummaryDetails,
    ViewSummaryDetailsGroup,
    ViewSummaryRegularPioneers,
    UpdateCongregation,
    UpdateAttendance,
    ViewSchedules,
    UpdateMidweekSchedules,
    UpdateWeekendSchedules,
    UpdateAVSchedules,
    UpdateAttendantSchedules,
    UpdateCleaningSchedules,
    UpdateFieldMinistrySchedules,
    UpdatePublicMinistrySchedules,
    ViewTerritory,
    UpdateTerritory,
    /**
     * PermissionTypeSerializer decodes names it does not know to this entry.
     */
    Unknown
}
