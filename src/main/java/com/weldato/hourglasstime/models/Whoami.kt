/*
 * Holds the decoded profile of the current user, with congregation, permissions, schedules,
 * territories and invites. Only user, congregation and settings lack defaults, so the payload must
 * supply them, while absent lists decode as empty.
 */
package com.weldato.hourglasstime.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties tagged SerialName read snake_case keys such as delegate_for; the rest use their own
 * names as keys.
 */
@Serializable
data class Whoami(
	val user: User,
	val congregation: Congregation?,
	val permissions: List<PermissionType> = emptyList(),
	@SerialName("delegate_for") val delegateUsers: List<DelegateUser> = emptyList(),
	val reports: List<Report> = emptyList(),
	val featureFlags: Map<String, String> = emptyMap(),
	val assignments: List<Assignment> = emptyList(),
	val settings: WhoamiSettings,
	val events: List<Event> = emptyList(),
	val cleaning: List<OtherSchedule> = emptyList(),
	val fsGroups: List<FSGroup> = emptyList(),
	@SerialName("territories") val userTerritories: List<TerritoryUser> = emptyList(),
	val myAddress: Address? = null,
	@SerialName("language_groups") val languageGroups: List<Congregation>? = null,
	val hasInfoBoard: Boolean? = false,
	@SerialName("smpw_root_zone") val smpwRootZone: SmpwZone? = null,
	@SerialName("smpw_invites") val smpwInvites: List<SmpwInvite> = emptyList(),
)
