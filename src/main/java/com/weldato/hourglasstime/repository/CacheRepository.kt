/*
 * Declares the contract for a local cache of the app's server data: each kind of record has a
 * nullable read, as a property or a keyed getter, and write members that replace a list or change
 * one item. Reads and writes for the same data share the same keys, such as a date, a language
 * group id, a user id or a territory id. Most list and whole-object writes take a lifetime,
 * cacheTime counted in timeUnit, whose defaults range from 600 seconds to CACHE_LONG. Whoami, its
 * assignments and the user list are also exposed as Flows for collectors, next to plain snapshot
 * reads.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.models.Address
import com.weldato.hourglasstime.models.Assignment
import com.weldato.hourglasstime.models.DelegateUser
import com.weldato.hourglasstime.models.EmergencyContact
import com.weldato.hourglasstime.models.Event
import com.weldato.hourglasstime.models.FSGroupWithMembers
import com.weldato.hourglasstime.models.HGInfoBoardOverview
import com.weldato.hourglasstime.models.HGTag
import com.weldato.hourglasstime.models.MeetingAttendance
import com.weldato.hourglasstime.models.MidweekSchedule
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.OtherSchedule
import com.weldato.hourglasstime.models.PublicWitnessingAllUsers
import com.weldato.hourglasstime.models.PublicWitnessingAvailability
import com.weldato.hourglasstime.models.PublicWitnessingDefault
import com.weldato.hourglasstime.models.PublicWitnessingLocation
import com.weldato.hourglasstime.models.PublicWitnessingPreferences
import com.weldato.hourglasstime.models.Report
import com.weldato.hourglasstime.models.SmpwLocation
import com.weldato.hourglasstime.models.SmpwMy
import com.weldato.hourglasstime.models.SmpwPairing
import com.weldato.hourglasstime.models.SmpwUser
import com.weldato.hourglasstime.models.SmpwZone
import com.weldato.hourglasstime.models.SmpwZoneDefault
import com.weldato.hourglasstime.models.SmpwZoneSetting
import com.weldato.hourglasstime.models.Territory
import com.weldato.hourglasstime.models.TerritoryAddress
import com.weldato.hourglasstime.models.TerritoryRecord
import com.weldato.hourglasstime.models.TerritoryRequest
import com.weldato.hourglasstime.models.TerritoryUser
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.models.WeekendSchedule
import com.weldato.hourglasstime.models.Whoami
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.DateTimeUnit

/**
 * The lifetime of the longer-lived cache entries: one week, in seconds.
 */
const val CACHE_LONG = 7 * 24 * 3600L

/**
 * Every member is abstract, so storage, key layout and expiry belong to the implementing class.
 * Callers see only nullable reads and writes returning Boolean or Unit.
 */
interface CacheRepository {

    /**
     * Declared as a Flow of nullable Whoami, so collectors must handle null emissions as well as
     * values.
     */
    val whoamiAsFlow: Flow<Whoami?>

    /**
     * Unlike updateWhoami, this and updateWhoamiEvent take no cacheTime or timeUnit.
     */
    fun updateWhoamiNotificationStatus(notifications: List<Notification>): Boolean

    fun updateWhoamiEvent(event: Event): Boolean

    /**
     * Keyed by both date and langGroupId, which updateWeekendSchedule also takes, so a read finds
     * only what was written under the same pair.
     */
    fun getWeekendSchedule(
        date: LocalDate,
        langGroupId: Int
    ): WeekendSchedule?

    fun updateWeekendSchedule(
        date: LocalDate, langGroupId: Int,
        weekendSchedule: WeekendSchedule,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * Same date plus langGroupId keying as the weekend schedule, with its own update taking the
     * same pair.
     */
    fun getMidweekSchedule(
        date: LocalDate,
        langGroupId: Int,
    ): MidweekSchedule?

    fun updateMidweekSchedule(
        date: LocalDate, langGroupId: Int,
        midweekSchedule: MidweekSchedule,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * Cleaning and field service schedules share the OtherSchedule type, but field service ones
     * are read per date while cleaning schedules are one unkeyed list.
     */
    val cleaningSchedules: List<OtherSchedule>?

    fun getFieldServiceSchedule(date: LocalDate): List<OtherSchedule>?

    fun updateFieldServiceSchedule(
        date: LocalDate,
        otherSchedules: List<OtherSchedule>,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * With the default SECOND unit, CACHE_LONG works out to 7 × 24 × 3600 = 604800 seconds.
     */
    fun updateCleaningSchedules(
        schedules: List<OtherSchedule>,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * Null when nothing valid is cached for the language group.
     */
    fun getAttendance(langGroupId: Int): List<MeetingAttendance>?

    fun updateAttendance(att: MeetingAttendance, langGroupId: Int)

    /**
     * Unlike most writes, this and the single updateAttendance return Unit, so callers get no
     * Boolean back.
     */
    fun updateAttendances(
        langGroupId: Int,
        atts: List<MeetingAttendance>,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    )

    /**
     * Read per user id, while clearAssignments takes no id at all.
     */
    fun getAssignments(userId: Int): List<Assignment>?

    fun clearAssignments()
    /**
     * The default lifetime of 600 seconds is ten minutes, far shorter than CACHE_LONG.
     */
    fun updateAssignments(
        userId: Int,
        assignments: List<Assignment>,
        cacheTime: Long = 600L,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * A single-item write that still takes a lifetime, with the same ten-minute default as
     * updateAssignments.
     */
    fun updateAssignment(
        userId: Int,
        assignment: Assignment,
        cacheTime: Long = 600L,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * Both dates are required here, while updateNotifications lets endDate default to null.
     * Because that default sits before the required notifications parameter, callers who omit
     * endDate must pass notifications by name.
     */
    fun getNotifications(startDate: LocalDate, endDate: LocalDate): List<Notification>?

    fun updateNotifications(
        startDate: LocalDate, endDate: LocalDate? = null,
        notifications: List<Notification>,
        cacheTime: Long = 600L,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    )

    /**
     * Events are keyed by language group, like the schedules and the info board.
     */
    fun getEvents(langGroupId: Int): List<Event>?

    fun updateEvents(
        langGroupId: Int,
        events: List<Event>,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * Reports are cached per user id with a default of 600 seconds. updateReport takes only the
     * Report, with neither a user id nor a lifetime.
     */
    fun getReports(userId: Int): List<Report>?

    fun updateReports(
        userId: Int,
        reports: List<Report>,
        cacheTime: Long = 600L,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    fun updateReport(report: Report): Boolean

    /**
     * A whole-list snapshot. usersAsFlow exposes the same type as a Flow for collectors.
     */
    val users: List<User>?

    /**
     * Null when the user is not cached.
     */
    fun getUserById(userId: Int): User?

    fun updateUser(user: User): Boolean

    /**
     * timeUnit is a DateTimeUnit.TimeBased, so only fixed-length units up to hours fit. For
     * example, cacheTime 2 with DateTimeUnit.HOUR spans 7200 seconds.
     */
    fun updateUsers(
        users: List<User>,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * Single-address writes take no lifetime. getAddressById reads one back by id.
     */
    fun updateAddress(address: Address): Boolean

    fun updateAddresses(
        addresses: List<Address>,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * Holds the same Absence type as smpwAbsences, but the two are reached through separate read,
     * update and delete members.
     */
    val absences: List<Absence>?

    fun updateAbsence(absence: Absence): Boolean

    fun updateAbsences(
        absences: List<Absence>,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * Deletes by id alone, while the matching update takes the full Absence.
     */
    fun deleteAbsence(absenceId: Int): Boolean

    /**
     * This property and the smpw members below form one group whose writes mostly default to 86400
     * seconds, one day. updateSmpwAbsences is the exception and defaults to CACHE_LONG.
     */
    val smpwAbsences: List<Absence>?

    val smpwMy: SmpwMy?
    val smpwLocations: List<SmpwLocation>?
    val smpwPairings: List<SmpwPairing>?
    val smpwUsers: List<SmpwUser>?
    val smpwZoneDefaults: List<SmpwZoneDefault>?
    val smpwZoneSettings: List<SmpwZoneSetting>?

    val smpwZone: SmpwZone?

    fun updateSmpwUser(smpwUser: SmpwUser, cacheTime: Long = 86400L, timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND): Boolean

    fun updateSmpwUsers(
        smpwUsers: List<SmpwUser>,
        cacheTime: Long = 86400L,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    fun updateSmpwMy(
        smpwMy: SmpwMy,
        cacheTime: Long = 86400L,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    fun updateSmpwLocations(
        smpwLocations: List<SmpwLocation>,
        cacheTime: Long = 86400L,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    fun updateSmpwPairings(
        smpwPairings: List<SmpwPairing>,
        cacheTime: Long = 86400L,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * SmpwZone and SmpwMy are single objects, while the other smpw reads are lists.
     */
    fun updateSmpwZone(
        smpwZone: SmpwZone,
        cacheTime: Long = 86400L,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    fun updateSmpwZoneDefaults(
        smpwZoneDefaults: List<SmpwZoneDefault>,
        cacheTime: Long = 86400L,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    fun updateSmpwZoneSettings(
        smpwZoneSettings: List<SmpwZoneSetting>,
        cacheTime: Long = 86400L,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    fun updateSmpwAbsence(absence: Absence): Boolean

    fun updateSmpwAbsences(
        absences: List<Absence>,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * Counterpart of deleteAbsence for the smpw absence group.
     */
    fun deleteSmpwAbsence(absenceId: Int): Boolean


    /**
     * Whole-list snapshot with no key. updateFsGroupMembers replaces it.
     */
    val fsGroupMembers: List<FSGroupWithMembers>?

    fun updateFsGroupMembers(
        groups: List<FSGroupWithMembers>,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * Keyed by language group, with a default lifetime of 86400 seconds, one day.
     */
    fun getInfoBoard(langGroupId: Int): HGInfoBoardOverview?

    fun updateInfoBoard(
        langGroupId: Int,
        overview: HGInfoBoardOverview,
        cacheTime: Long = 86400L,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * Territories can be read as one list or one at a time by id. updateTerritory and
     * updateTerritories write them.
     */
    val territories: List<Territory>?

    fun getTerritory(territoryId: Int): Territory?

    fun getTerritoryAddresses(territoryId: Int): List<TerritoryAddress>?

    val myTerritories: List<TerritoryUser>?
    val myTerritoryRequests: List<TerritoryRequest>?

    val territoryRequests: List<TerritoryRequest>?

    val territoryRecords: List<TerritoryRecord>?

    val territoryUsers: List<DelegateUser>?

    val publicWitnessingMyPreferences: PublicWitnessingPreferences?
    val publicWitnessingMyAvailability: List<PublicWitnessingAvailability>?
    val publicWitnessingDefaults: List<PublicWitnessingDefault>?
    val publicWitnessingLocations: List<PublicWitnessingLocation>?
    val publicWitnessingAllUsers: PublicWitnessingAllUsers?

    fun updateMyTerritories(
        territories: List<TerritoryUser>,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * A single-territory write that still takes a lifetime, defaulting to CACHE_LONG.
     */
    fun updateTerritory(
        territory: Territory,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    fun updateTerritories(
        territories: List<Territory>,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * Addresses are stored per territory id with a default of 7200 seconds, two hours, much
     * shorter than the territory lifetime.
     */
    fun updateTerritoryAddresses(
        territoryId: Int,
        addresses: List<TerritoryAddress>,
        cacheTime: Long = 7200L,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * The user's own requests are kept apart from territoryRequests, each with its own update.
     */
    fun updateMyTerritoryRequests(
        requests: List<TerritoryRequest>,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    fun updateTerritoryRequests(
        requests: List<TerritoryRequest>,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    fun updateTerritoryRecords(
        requests: List<TerritoryRecord>,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * Holds DelegateUser values, not the User type used by users.
     */
    fun updateTerritoryUsers(
        users: List<DelegateUser>,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * This and the other public witnessing writes all default to CACHE_LONG.
     */
    fun updatePublicWitnessingMyAvailability(
        pwAvail: List<PublicWitnessingAvailability>,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    fun updatePublicWitnessingLocations(
        publicWitnessingLocations: List<PublicWitnessingLocation>,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    fun updatePublicWitnessingDefaults(
        pwDefaults: List<PublicWitnessingDefault>,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    fun updatePublicWitnessingMyPreferences(
        prefs: PublicWitnessingPreferences,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    fun updatePublicWitnessingAllUsers(
        publicWitnessingUsers: PublicWitnessingAllUsers,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * Snapshot read of the same data that whoamiAsFlow emits.
     */
    val whoami: Whoami?

    fun updateWhoami(
        whoami: Whoami,
        cacheTime: Long = CACHE_LONG,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * Holds the nullable assignments list, so collectors must handle null.
     */
    val whoamiAssignmentsAsFlow: Flow<List<Assignment>?>
    val usersAsFlow: Flow<List<User>?>

    /**
     * No update takes only an address id. Entries come from updateAddress or updateAddresses.
     */
    fun getAddressById(addressId: Int): Address?

    val tags: List<HGTag>?

    fun updateTags(
        tags: List<HGTag>,
        cacheTime: Long = 7200L,
        timeUnit: DateTimeUnit.TimeBased = DateTimeUnit.SECOND,
    ): Boolean

    /**
     * Keyed by user id. Removal takes the whole EmergencyContact rather than an id.
     */
    fun updateEmergencyContact(userId: Int, emergencyContact: EmergencyContact): Boolean

    fun removeEmergencyContact(userId: Int, emergencyContact: EmergencyContact): Boolean

    /**
     * Takes no arguments. clearTerritories and clearAssignments are the narrower clears.
     */
    fun clearAllCache()

    /**
     * A narrower clear than clearAllCache, named for the territory data only.
     */
    fun clearTerritories()
}
