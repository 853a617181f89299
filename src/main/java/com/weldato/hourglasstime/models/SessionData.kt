package com.weldato.hourglasstime.models

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * The signed-in session: the whoami (its delegate list already holding the user), the user, and
 * the congregation's users when the permissions allow viewing them (else empty). The other values
 * are read off these once, on first access.
 */
data class SessionData(
    val whoami: Whoami,
    val user: User,
    val allUsers: List<User>,
) {
    val authenticatedUser: User get() = user
    val permissions: List<PermissionType> get() = whoami.permissions

    /**
     * Without a congregation in the whoami this is the placeholder from Congregation.createDefault().
     */
    val congregation: Congregation by lazy { whoami.congregation ?: Congregation.createDefault() }

    val congregationUsers: List<User> get() = allUsers

    /**
     * The users whose details may be opened: the congregation's users, or, when the session holds
     * none, the user and the users they are a delegate for.
     */
    val allowedUsers: List<User> by lazy {
        allUsers.ifEmpty { listOf(user) + delegateUsers.filter { it.id != user.id }.map { User(it) } }
    }

    val delegateUsers: List<DelegateUser> get() = whoami.delegateUsers
    val fsGroups: List<FSGroup> get() = whoami.fsGroups
    val reports: List<Report> get() = whoami.reports
    val assignments: List<Assignment> get() = whoami.assignments
    val cleaning: List<OtherSchedule> get() = whoami.cleaning
    val userTerritories: List<TerritoryUser> get() = whoami.userTerritories
    val smpwInvites: List<SmpwInvite> get() = whoami.smpwInvites

    val fsRemindersLastSent: ZonedDateTime? get() = whoami.congregation?.lastReminder

    // Dates as the congregation's country writes them, e.g. "MM/dd/yyyy".
    val dateTimeFormatter: DateTimeFormatter by lazy { DateTimeFormatter.ofPattern(congregation.country.dateFormat) }

    val canViewUsers: Boolean by lazy {
        permissions.contains(PermissionType.ViewUsers) || permissions.contains(PermissionType.ViewUsersMinimal)
    }

    val showPublishers: Boolean get() = canViewUsers

    // The user takes part in a special metropolitan public witnessing zone.
    val showSmpw: Boolean by lazy { whoami.smpwRootZone != null && (whoami.user.smpwRootZoneId ?: 0) > 0 }

    val pendingAssignments: Int by lazy { assignments.count { it.notification.status == NotificationStatus.Pending } }

    fun isUnmanagedCongregation(): Boolean = whoami.congregation?.isUnmanaged == true

    /**
     * The language group with this congregation id, or null when it is none of the whoami's groups.
     */
    fun forLanguageGroup(congregationId: Int): Congregation? =
        whoami.languageGroups?.firstOrNull { it.id == congregationId }
}
