package com.weldato.hourglasstime.ui.smpw

import com.google.maps.android.compose.MapType
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.SmpwLocation
import com.weldato.hourglasstime.models.SmpwMy
import com.weldato.hourglasstime.models.SmpwPairing
import com.weldato.hourglasstime.models.SmpwUser
import com.weldato.hourglasstime.models.SmpwZone
import com.weldato.hourglasstime.models.SmpwZoneDefault
import com.weldato.hourglasstime.models.SmpwZoneSetting
import com.weldato.hourglasstime.ui.utils.successValue
import com.weldato.hourglasstime.ui.utils.getThrowable

sealed class SmpwUiState {
    data class Loading (
        val force: Boolean,
        val smpwMyStatus: AsyncWork<SmpwMy>?,
        val smpwUsersStatus: AsyncWork<List<SmpwUser>>?,
        val smpwLocationsStatus: AsyncWork<List<SmpwLocation>>?,
        val smpwZoneStatus: AsyncWork<SmpwZone>?,
        val smpwZoneDefaultsStatus: AsyncWork<List<SmpwZoneDefault>>?,
        val smpwPairingsStatus: AsyncWork<List<SmpwPairing>>?,
        val smpwZoneSettingsStatus: AsyncWork<List<SmpwZoneSetting>>?,
        val mapType: MapType,
        val invertedShading: Boolean,
        val calendarId: Long,
        val currentTabIndex: Int
    ) : SmpwUiState() {

        /**
         * A null status counts as not in flight. The result is computed on first read and cached
         * for this instance, so a new state comes from copy rather than by changing fields.
         */
        val isLoading by lazy {
            smpwMyStatus?.isInFlight == true ||
                smpwUsersStatus?.isInFlight == true ||
                smpwLocationsStatus?.isInFlight == true ||
                smpwZoneStatus?.isInFlight == true ||
                smpwZoneDefaultsStatus?.isInFlight == true ||
                smpwPairingsStatus?.isInFlight == true ||
                smpwZoneSettingsStatus?.isInFlight == true
        }

        /**
         * Reports only the first failure in the same fixed order as onRetry, so the error shown
         * matches the status the next retry clears. Null when no status has failed or all are
         * still null.
         */
        val error by lazy {
            smpwMyStatus?.getThrowable()
                ?: smpwUsersStatus?.getThrowable()
                ?: smpwLocationsStatus?.getThrowable()
                ?: smpwZoneStatus?.getThrowable()
                ?: smpwZoneDefaultsStatus?.getThrowable()
                ?: smpwPairingsStatus?.getThrowable()
                ?: smpwZoneSettingsStatus?.getThrowable()
        }

        fun onStatusesChange(
            smpwMyStatus: AsyncWork<SmpwMy>?,
            smpwUsersStatus: AsyncWork<List<SmpwUser>>?,
            smpwLocationsStatus: AsyncWork<List<SmpwLocation>>?,
            smpwZoneStatus: AsyncWork<SmpwZone>?,
            smpwZoneDefaultsStatus: AsyncWork<List<SmpwZoneDefault>>?,
            smpwPairingsStatus: AsyncWork<List<SmpwPairing>>?,
            smpwZoneSettingsStatus: AsyncWork<List<SmpwZoneSetting>>?
        ): SmpwUiState {
            // Moves to a Ready state only when all seven statuses are successful. A null status
            // counts as not successful, so one missing load keeps the screen in Loading.
            if (smpwMyStatus?.isSuccessful == true && smpwUsersStatus?.isSuccessful == true &&
                smpwLocationsStatus?.isSuccessful == true && smpwZoneStatus?.isSuccessful == true &&
                smpwZoneDefaultsStatus?.isSuccessful == true && smpwPairingsStatus?.isSuccessful == true &&
                smpwZoneSettingsStatus?.isSuccessful == true) {
                // These non-null assertions rely on isSuccessful implying a present successValue.
                // If that ever differs, this throws a NullPointerException.
                val my = smpwMyStatus.successValue!!
                // Tab 2 maps to Information and tab 1 to Availability. Every other index,
                // including 0 and any out-of-range value, falls through to MySchedule.
                return when (currentTabIndex) {
                    2 -> {
                        Ready.Information(
                            smpwMy = my,
                            smpwUsers = smpwUsersStatus.successValue!!,
                            smpwLocations = smpwLocationsStatus.successValue!!,
                            smpwZone = smpwZoneStatus.successValue!!,
                            smpwZoneDefaults = smpwZoneDefaultsStatus.successValue!!,
                            absences = my.absences,
                            smpwPairings = smpwPairingsStatus.successValue!!,
                            smpwZoneSettings = smpwZoneSettingsStatus.successValue!!,
                            mapType = mapType,
                            invertedShading = invertedShading,
                            calendarId = calendarId
                        )
                    }
                    1 -> {
                        // Availability starts with empty exchange lists and no possible actions.
                        Ready.Availability(
                            smpwMy = my,
                            smpwUsers = smpwUsersStatus.successValue!!,
                            smpwLocations = smpwLocationsStatus.successValue!!,
                            smpwZone = smpwZoneStatus.successValue!!,
                            smpwZoneDefaults = smpwZoneDefaultsStatus.successValue!!,
                            absences = my.absences,
                            mapType = mapType,
                            invertedShading = invertedShading,
                            calendarId = calendarId,
                            smpwPairings = smpwPairingsStatus.successValue!!,
                            smpwZoneSettings = smpwZoneSettingsStatus.successValue!!,
                            exchangeFaculties = emptyList(),
                            exchangeLocations = emptyList(),
                            exchangeOtherUserMessages = emptyList(),
                            exchangeCurrentUserMessages = emptyList(),
                            exchangePossibleActions = null
                        )
                    }
                    else -> {
                        // MySchedule starts with no current week selected.
                        Ready.MySchedule(
                            smpwMy = my,
                            smpwUsers = smpwUsersStatus.successValue!!,
                            smpwLocations = smpwLocationsStatus.successValue!!,
                            smpwZone = smpwZoneStatus.successValue!!,
                            smpwZoneDefaults = smpwZoneDefaultsStatus.successValue!!,
                            absences = my.absences,
                            smpwPairings = smpwPairingsStatus.successValue!!,
                            smpwZoneSettings = smpwZoneSettingsStatus.successValue!!,
                            mapType = mapType,
                            invertedShading = invertedShading,
                            calendarId = calendarId,
                            currentWeek = null
                        )
                    }
                }
            }
            // Keeps force, mapType, invertedShading, calendarId and currentTabIndex, replacing
            // only the seven statuses.
            return copy(
                smpwMyStatus = smpwMyStatus,
                smpwUsersStatus = smpwUsersStatus,
                smpwLocationsStatus = smpwLocationsStatus,
                smpwZoneStatus = smpwZoneStatus,
                smpwZoneDefaultsStatus = smpwZoneDefaultsStatus,
                smpwPairingsStatus = smpwPairingsStatus,
                smpwZoneSettingsStatus = smpwZoneSettingsStatus
            )
        }

        /**
         * Clears only the first failed status, checked in declaration order, and leaves any later
         * failures in place. With both users and zone failed, one call nulls users only, and a
         * second call is needed to null zone. Returns this unchanged when nothing has failed.
         */
        fun onRetry(): SmpwUiState {
            return when {
                smpwMyStatus?.isFailure == true -> copy(smpwMyStatus = null)
                smpwUsersStatus?.isFailure == true -> copy(smpwUsersStatus = null)
                smpwLocationsStatus?.isFailure == true -> copy(smpwLocationsStatus = null)
                smpwZoneStatus?.isFailure == true -> copy(smpwZoneStatus = null)
                smpwZoneDefaultsStatus?.isFailure == true -> copy(smpwZoneDefaultsStatus = null)
                smpwPairingsStatus?.isFailure == true -> copy(smpwPairingsStatus = null)
                smpwZoneSettingsStatus?.isFailure == true -> copy(smpwZoneSettingsStatus = null)
                else -> this
            }
        }
    }
}
