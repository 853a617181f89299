package com.weldato.hourglasstime.ui.smpw

import com.google.maps.android.compose.MapType
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.models.AsyncWork
import com.weldato.hourglasstime.models.Smpw
import com.weldato.hourglasstime.models.SmpwLocation
import com.weldato.hourglasstime.models.SmpwUser
import com.weldato.hourglasstime.models.SmpwUserAvailability
import com.weldato.hourglasstime.models.SmpwZone
import com.weldato.hourglasstime.models.SmpwZoneDefault
import com.weldato.hourglasstime.ui.utils.localizedTimeRange
import com.weldato.hourglasstime.ui.utils.parseTime
import com.weldato.hourglasstime.ui.utils.throwable
import java.time.DayOfWeek

sealed class SmpwUiState {

    data object Splash: SmpwUiState()

    sealed class Ready: SmpwUiState() {
        data class Availability(
            val smpw: Smpw,
            val smpwUsers: List<SmpwUser>,
            val smpwLocations: List<SmpwLocation>,
            val smpwZone: SmpwZone,
            val smpwZoneDefaults: List<SmpwZoneDefault>,
            val absences: List<Absence>,
            val mapType: MapType,
            val showMap: Boolean,
            val availabilityTimes: List<AvailabilityTime>,
            val absenceConflicts: List<AbsenceConflict>,
            val saveAvailabilityRequest: SaveAvailabilityRequest?,
        ): Ready() {

            companion object

            data class AbsenceConflict(val absence: Absence, val isConflict: Boolean) {
                /**
                 * Bounds are inclusive, so an absence ending on the same date another begins
                 * counts as a conflict. Entries sharing an id are never compared against each
                 * other, and each absence is checked against the whole list.
                 */
                companion object {
                    // An absence conflicts when another absence of the same user overlaps its date range
                    fun List<Absence>.toAbsenceConflicts(): List<AbsenceConflict> = map { a ->
                        AbsenceConflict(
                            a,
                            any { b -> b.id != a.id && b.userId == a.userId &&
                                b.startDate <= a.endDate && b.endDate >= a.startDate }
                        )
                    }
                }
            }

            data class AvailabilityTime(
                val time: String,
                val duration: Long,
                val zoneDefaultsDaysOfWeek: List<AvailabilityDayOfWeek>) {
                /**
                 * Falls back to the raw text, e.g. "9am + 90 minutes", when the time cannot be
                 * parsed, so a bad value shows as text instead of failing.
                 */
                val timePeriod by lazy {
                    val fromTime = time.parseTime()
                    val toTime = fromTime?.plusMinutes(duration)
                    fromTime?.let { f -> toTime?.let { t -> f.localizedTimeRange(t) }} ?: "$time + $duration minutes"
                }
            }

            /**
             * A dow outside 1..7 throws at construction, because the index falls outside
             * DayOfWeek.entries.
             */
            data class AvailabilityDayOfWeek(val smpwZoneDefault: SmpwZoneDefault, val isAvailable: Boolean) {
                // dow is 1-based, Monday first
                val dayOfWeek: DayOfWeek = DayOfWeek.entries[smpwZoneDefault.dow - 1]
            }

            /**
             * @param smpwUser The user whose availability is to be updated
             * @param addUserAvailabilities The user availabilities intended to be added for that user
             * @param removeUserAvailabilities The user availabilities intended to be removed for that user
             * @param addUserAbsences The user absences intended to be added for that user
             * @param removeUserAbsences The user absences intended to be removed for that user
             * @param smpwUserStatus Update status of the [SmpwUser] data
             * @param smpwUserAvailabilityStatus Update status of the [SmpwUserAvailability] data
             * @param smpwUserAbsenceStatus Update status of the [Absence] data
             */
            data class SaveAvailabilityRequest(
                val smpwUser: SmpwUser,
                val addUserAvailabilities: List<SmpwUserAvailability>,
                val removeUserAvailabilities: List<SmpwUserAvailability>,
                val addUserAbsences: List<Absence>,
                val removeUserAbsences: List<Absence>,
                val smpwUserStatus: AsyncWork<Unit>?,
                val smpwUserAvailabilityStatus: AsyncWork<Unit>?,
                val smpwUserAbsenceStatus: AsyncWork<Unit>?,
            ) {
                /**
                 * A null status counts as not in flight, so an empty request is never saving.
                 */
                val isSaving by lazy {
                    listOf(smpwUserStatus, smpwUserAvailabilityStatus, smpwUserAbsenceStatus)
                        .any { it?.isInFlight() == true }
                }
                /**
                 * Returns the first error in the order user, availability, absence. A later error
                 * stays hidden while an earlier one is present.
                 */
                val error: Throwable? by lazy {
                    smpwUserStatus?.throwable ?: smpwUserAvailabilityStatus?.throwable ?: smpwUserAbsenceStatus?.throwable
                }

                /**
                 * Replaces all three statuses together, and a null argument clears that status.
                 * The add and remove lists are kept unchanged.
                 */
                fun onUpdateStatus(smpwUserStatus: AsyncWork<Unit>?, smpwUserAvailabilityStatus: AsyncWork<Unit>?, smpwUserAbsenceStatus: AsyncWork<Unit>?): SaveAvailabilityRequest = copy(
                    smpwUserStatus = smpwUserStatus,
                    smpwUserAvailabilityStatus = smpwUserAvailabilityStatus,
                    smpwUserAbsenceStatus = smpwUserAbsenceStatus,
                )
            }
        }
    }

}
