/*
 * Answers yes-or-no questions about which permission types a user holds, for use by the UI. The
 * list of PermissionType values comes from the constructor, or from a subclass override, since
 * both the class and the property are open. hasPermissions checks that list, and each flag below
 * is a cached call to it for one type, or for nine types in the admin case. A flag's lambda runs
 * only on its first read, not during construction, so an overridden permissions value is the one
 * that gets checked.
 */
package com.weldato.hourglasstime.ui

import com.weldato.hourglasstime.models.PermissionType

/**
 * With the default empty list, every flag is false, because each one names at least one type.
 */
open class PermissionsState (
    open val permissions: List<PermissionType> = emptyList()
) {
    /**
     * Returns true only when every given type is in permissions; the order of the arguments and
     * any repeats make no difference. For example, with permissions [ViewUsers, SendPush], the
     * call (ViewUsers, SendPush) gives true, and (ViewUsers, UpdateUsers) gives false. A call with
     * no arguments gives true, even on an empty list.
     */
    fun hasPermissions(vararg permissionTypes: PermissionType): Boolean {
        return permissions.containsAll(permissionTypes.toList())
    }

    /**
     * Each flag uses lazy, so it is computed once on first access and then reused; if a subclass's
     * permissions getter returns a different list later, flags already read keep their first
     * value.
     */
    val hasViewUsersPermission by lazy { hasPermissions(PermissionType.ViewUsers) }
    val hasViewUsersMinimalPermission by lazy { hasPermissions(PermissionType.ViewUsersMinimal) }
    val hasViewAddressesPermission by lazy { hasPermissions(PermissionType.ViewAddresses) }
    val hasUpdateAddressesPermission by lazy { hasPermissions(PermissionType.UpdateAddresses) }
    val hasUpdateAddressesGroupPermission by lazy { hasPermissions(PermissionType.UpdateAddressesGroup) }
    val hasUpdateAttendancePermission by lazy { hasPermissions(PermissionType.UpdateAttendance) }
    val hasUpdateEmergencyContactsAllPermission by lazy { hasPermissions(PermissionType.UpdateEmergencyContactsAll) }
    val hasUpdateEmergencyContactsGroupPermission by lazy { hasPermissions(PermissionType.UpdateEmergencyContactsGroup) }
    val hasViewEmergencyContactsPermission by lazy { hasPermissions(PermissionType.ViewEmergencyContacts) }
    val hasManagePermissionsPermission by lazy { hasPermissions(PermissionType.ManagePermissions) }
    val hasViewPermissionsPermission by lazy { hasPermissions(PermissionType.ViewPermissions) }
    val hasSendPushPermission by lazy { hasPermissions(PermissionType.SendPush) }
    val hasViewReportsAllPermission by lazy { hasPermissions(PermissionType.ViewReportsAll) }
    val hasViewReportsGroupPermission by lazy { hasPermissions(PermissionType.ViewReportsGroup) }
    val hasUpdateReportsPermission by lazy { hasPermissions(PermissionType.UpdateReports) }
    val hasUpdateReportsGroupPermission by lazy { hasPermissions(PermissionType.UpdateReportsGroup) }
    val hasUpdateReportsGroupSgoPermission by lazy { hasPermissions(PermissionType.UpdateReportsGroupSgo) }
    val hasViewSummaryPermission by lazy { hasPermissions(PermissionType.ViewSummary) }
    val hasViewSummaryDetailsPermission by lazy { hasPermissions(PermissionType.ViewSummaryDetails) }
    val hasViewSummaryDetailsGroupPermission by lazy { hasPermissions(PermissionType.ViewSummaryDetailsGroup) }
    val hasViewSummaryRegularPioneersPermission by lazy { hasPermissions(PermissionType.ViewSummaryRegularPioneers) }
    val hasUpdateUsersPermission by lazy { hasPermissions(PermissionType.UpdateUsers) }
    val hasUpdateCongregationPermission by lazy { hasPermissions(PermissionType.UpdateCongregation) }
    val hasUpdateUsersContactInfoGroupPermission by lazy { hasPermissions(PermissionType.UpdateUsersContactInfoGroup) }
    val hasViewSchedulesPermission by lazy { hasPermissions(PermissionType.ViewSchedules) }
    val hasUpdateMidweekSchedulesPermission by lazy { hasPermissions(PermissionType.UpdateMidweekSchedules) }
    val hasUpdateWeekendSchedulesPermission by lazy { hasPermissions(PermissionType.UpdateWeekendSchedules) }
    val hasViewUsersNotPublishingPermission by lazy { hasPermissions(PermissionType.ViewUsersNotPublishing) }
    val hasUpdateFieldMinistrySchedulesPermission by lazy { hasPermissions(PermissionType.UpdateFieldMinistrySchedules) }
    val hasUpdateCleaningSchedulesPermission by lazy { hasPermissions(PermissionType.UpdateCleaningSchedules) }
    val hasUpdatePublicMinistrySchedulesPermission by lazy { hasPermissions(PermissionType.UpdatePublicMinistrySchedules) }
    val hasUpdatePrivilegesPermission by lazy { hasPermissions(PermissionType.UpdatePrivileges) }
    val hasUpdateTerritoryPermission by lazy { hasPermissions(PermissionType.UpdateTerritory) }
    val hasSendInvitationPermission by lazy { hasPermissions(PermissionType.SendInvitation) }
    /**
     * Requires all nine types at once, so a user holding eight of them, for example everything
     * except ViewSummaryDetails, gets false; holding none of the nine also gives false.
     */
    val hasAdminPermissions by lazy { hasPermissions(
        PermissionType.UpdateReports,
        PermissionType.UpdateUsers,
        PermissionType.ViewReportsAll,
        PermissionType.ViewUsers,
        PermissionType.ManagePermissions,
        PermissionType.UpdateAddresses,
        PermissionType.UpdateCongregation,
        PermissionType.ViewSummary,
        PermissionType.ViewSummaryDetails
    ) }
}
