/*
 * Each extension function copies one destination's navigation arguments into a SavedStateHandle
 * and returns that same handle. Every field goes under its own string key through the nav type
 * matching its type: the library's int, string and boolean types, or the app's own types for
 * richer objects. Code that reads these entries back must use the same key strings and nav types.
 * With no handle given, a new empty one is created and filled; passing an existing handle adds
 * these entries to it.
 */
package com.weldato.hourglasstime.navargs

import androidx.lifecycle.SavedStateHandle
import com.weldato.hourglasstime.destinations.AbsenceScreenDestinationNavArgs
import com.weldato.hourglasstime.destinations.AssignmentsDestinationNavArgs
import com.weldato.hourglasstime.destinations.EmergencyContactsScreenDestinationNavArgs
import com.weldato.hourglasstime.destinations.MeetingAttendanceDetailScreenDestinationNavArgs
import com.weldato.hourglasstime.destinations.PublicWitnessingDetailScreenDestinationNavArgs
import com.weldato.hourglasstime.destinations.PublisherScreenDestinationNavArgs
import com.weldato.hourglasstime.destinations.ReportSubmitDestinationNavArgs
import com.weldato.hourglasstime.destinations.SignInViewScreenDestinationNavArgs
import com.weldato.hourglasstime.destinations.TerritoryAddressScreenDestinationNavArgs
import com.weldato.hourglasstime.destinations.TerritoryAddressVisitsScreenDestinationNavArgs
import com.weldato.hourglasstime.destinations.TerritoryDetailScreenDestinationNavArgs
import com.weldato.hourglasstime.navtype.absenceNavType
import com.weldato.hourglasstime.navtype.publisherTabTypeEnumNavType
import com.weldato.hourglasstime.navtype.meetingAttendanceNavType
import com.weldato.hourglasstime.navtype.publicWitnessingLocationNavType
import com.weldato.hourglasstime.navtype.publicWitnessingScheduleArrayListNavType
import com.weldato.hourglasstime.navtype.yearMonthNavType
import com.ramcosta.composedestinations.navargs.primitives.booleanNavType
import com.ramcosta.composedestinations.navargs.primitives.intNavType
import com.ramcosta.composedestinations.navargs.primitives.stringNavType


/**
 * The default argument lets callers build a fresh handle, while passing a handle lets several
 * argument sets be written into one shared handle.
 */
fun AbsenceScreenDestinationNavArgs.toSavedStateHandle(
  handle: SavedStateHandle = SavedStateHandle(),
): SavedStateHandle {
  // The absence object goes through the app's own absenceNavType, so how it is stored in the
  // handle depends on that type.
  absenceNavType.put(handle, "absence", this.absence)
  return handle
}

fun PublicWitnessingDetailScreenDestinationNavArgs.toSavedStateHandle(
  handle: SavedStateHandle = SavedStateHandle(),
): SavedStateHandle {
  publicWitnessingLocationNavType.put(handle, "location", this.location)
  // Here "month" is written with yearMonthNavType, while ReportSubmit stores "month" as a plain
  // string. A reader must pick the nav type that belongs to the destination, not only the key.
  yearMonthNavType.put(handle, "month", this.month)
  // The whole schedule list sits under the single "onlySchedules" key through a list nav type, not
  // one key per element.
  publicWitnessingScheduleArrayListNavType.put(handle, "onlySchedules", this.onlySchedules)
  return handle
}

fun ReportSubmitDestinationNavArgs.toSavedStateHandle(
  handle: SavedStateHandle = SavedStateHandle(),
): SavedStateHandle {
  intNavType.put(handle, "userId", this.userId)
  // Month and year travel as two separate strings, unlike the combined yearMonth value used for
  // public witnessing.
  stringNavType.put(handle, "month", this.month)
  stringNavType.put(handle, "year", this.year)
  stringNavType.put(handle, "minutes", this.minutes)
  stringNavType.put(handle, "studies", this.studies)
  stringNavType.put(handle, "remarks", this.remarks)
  booleanNavType.put(handle, "isDeepLink", this.isDeepLink)
  return handle
}

fun AssignmentsDestinationNavArgs.toSavedStateHandle(
  handle: SavedStateHandle = SavedStateHandle(),
): SavedStateHandle {
  intNavType.put(handle, "userId", this.userId)
  booleanNavType.put(handle, "refreshCache", this.refreshCache)
  return handle
}

fun TerritoryDetailScreenDestinationNavArgs.toSavedStateHandle(
  handle: SavedStateHandle = SavedStateHandle(),
): SavedStateHandle {
  intNavType.put(handle, "territoryId", this.territoryId)
  return handle
}

fun TerritoryAddressVisitsScreenDestinationNavArgs.toSavedStateHandle(
  handle: SavedStateHandle = SavedStateHandle(),
): SavedStateHandle {
  intNavType.put(handle, "territoryId", this.territoryId)
  intNavType.put(handle, "territoryAddressId", this.territoryAddressId)
  booleanNavType.put(handle, "isTerritoryBusiness", this.isTerritoryBusiness)
  return handle
}

/**
 * These are the same three keys as the address-visits arguments, written in a different order.
 * Order does not matter, since each key is independent.
 */
fun TerritoryAddressScreenDestinationNavArgs.toSavedStateHandle(
  handle: SavedStateHandle = SavedStateHandle(),
): SavedStateHandle {
  booleanNavType.put(handle, "isTerritoryBusiness", this.isTerritoryBusiness)
  intNavType.put(handle, "territoryId", this.territoryId)
  intNavType.put(handle, "territoryAddressId", this.territoryAddressId)
  return handle
}

fun MeetingAttendanceDetailScreenDestinationNavArgs.toSavedStateHandle(
  handle: SavedStateHandle = SavedStateHandle(),
): SavedStateHandle {
  // The attendance object uses the app's meetingAttendanceNavType, while the editable flag and
  // langGroupId are plain primitives next to it.
  meetingAttendanceNavType.put(handle, "attendance", this.attendance)
  booleanNavType.put(handle, "editable", this.editable)
  intNavType.put(handle, "langGroupId", this.langGroupId)
  return handle
}

fun EmergencyContactsScreenDestinationNavArgs.toSavedStateHandle(
  handle: SavedStateHandle = SavedStateHandle(),
): SavedStateHandle {
  intNavType.put(handle, "userId", this.userId)
  return handle
}

fun PublisherScreenDestinationNavArgs.toSavedStateHandle(
  handle: SavedStateHandle = SavedStateHandle(),
): SavedStateHandle {
  intNavType.put(handle, "userId", this.userId)
  // The publisher tab enum is stored through publisherTabTypeEnumNavType, not as a string or int.
  publisherTabTypeEnumNavType.put(handle, "showOnlyPublisherTabType", this.showOnlyPublisherTabType)
  return handle
}

fun SignInViewScreenDestinationNavArgs.toSavedStateHandle(
  handle: SavedStateHandle = SavedStateHandle(),
): SavedStateHandle {
  // Only the logout flag is passed, so the sign-in screen gets no user id from these arguments.
  booleanNavType.put(handle, "isLogoutRequest", this.isLogoutRequest)
  return handle
}
