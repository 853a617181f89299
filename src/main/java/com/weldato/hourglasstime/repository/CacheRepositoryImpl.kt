/*
 * Keeps an in-memory cache of server data that expires over time, with one typed store per key
 * object in Keys, all held by a single CacheRegistry. Each store holds an (expiry instant, value)
 * entry. Bulk writers compute a fresh expiry from cacheTime and timeUnit, while single-item edits
 * copy the current map or list, change one element and write it back under the old expiry. The
 * whoami entry is the hub: writes to it fan out to my-territories, per-user reports and
 * assignments, and a flow started in init mirrors its assignments into the assignments store on
 * the coroutine scope. A map store has one expiry for all its keys, so writing one key with a
 * fresh expiry renews every key in that store.
 */
package com.weldato.hourglasstime.repository

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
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
import com.weldato.hourglasstime.models.findById
import com.weldato.hourglasstime.repository.cache.CacheKey
import com.weldato.hourglasstime.repository.cache.CacheRegistry
import com.weldato.hourglasstime.repository.cache.CacheStore
import com.weldato.hourglasstime.repository.cache.getValidCacheInstant
import com.weldato.hourglasstime.repository.cache.isCacheValid
import com.weldato.hourglasstime.ui.utils.Interval
import com.weldato.hourglasstime.ui.utils.copyWith
import com.weldato.hourglasstime.ui.utils.copyWithUpdatedOrNewItem
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.datetime.DateTimeUnit
import org.koin.core.annotation.InjectedParam
import org.koin.core.annotation.Single
import org.koin.java.KoinJavaComponent
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlin.time.Instant

/**
 * Koin creates one instance and exposes it as CacheRepository. A caller may pass its own
 * CoroutineScope; otherwise a new one on the IO dispatcher is created.
 */
@Single(binds = [CacheRepository::class])
class CacheRepositoryImpl(
    @InjectedParam injectedScope: CoroutineScope? = null
) : CacheRepository {

    /**
     * Used as the expiry of never-written state. It is declared before registry and the fs-group
     * state flow because Kotlin runs property initializers top to bottom and both read it.
     */
    private val instantMin = Instant.DISTANT_PAST
    /**
     * Resolved lazily through Koin's Java API. It is first read in the scope initializer below,
     * and only when no scope was injected.
     */
    private val dispatcher by KoinJavaComponent.inject<CoroutineDispatcherProvider>(CoroutineDispatcherProvider::class.java)
    /**
     * Runs the whoami-to-assignments mirror started in init. Nothing here cancels it, so its
     * lifetime is that of the injected scope or of this singleton.
     */
    private val scope: CoroutineScope = injectedScope ?: CoroutineScope(dispatcher.io())
    /**
     * Passes the clock as a function reference, so the registry can read the current time whenever
     * it needs it rather than a time fixed at construction.
     */
    private val registry = CacheRegistry(Clock.System::now, instantMin)
    /**
     * Every read and write in this class goes through this helper, so two calls with the same key
     * reach the same store state.
     */
    private fun <T> store(key: CacheKey<T>): CacheStore<T> = registry.store(key)

    /**
     * Holds one singleton per cached dataset. The generic type fixes what its store holds, and
     * each key declares a default of null for single objects or an empty map or list for
     * collections.
     */
    private object Keys {
        object WhoamiKey : CacheKey<Whoami?> { override val default: Whoami? = null }
        object AssignmentsKey : CacheKey<Map<Int, List<Assignment>>> { override val default: Map<Int, List<Assignment>> = emptyMap() }
        object NotificationsKey : CacheKey<Map<Interval, List<Notification>>> { override val default: Map<Interval, List<Notification>> = emptyMap() }
        object UsersKey : CacheKey<Map<Int, User>> { override val default: Map<Int, User> = emptyMap() }
        object AddressesKey : CacheKey<Map<Int, Address>> { override val default: Map<Int, Address> = emptyMap() }
        object UserReportsKey : CacheKey<Map<Int, List<Report>>> { override val default: Map<Int, List<Report>> = emptyMap() }
        object AbsencesKey : CacheKey<Map<Int, Absence>> { override val default: Map<Int, Absence> = emptyMap() }
        // Schedules are keyed by date plus language group, so the same date in two groups is
        // stored separately.
        object MidweekKey : CacheKey<Map<DateLangGroup, MidweekSchedule>> { override val default: Map<DateLangGroup, MidweekSchedule> = emptyMap() }
        object WeekendKey : CacheKey<Map<DateLangGroup, WeekendSchedule>> { override val default: Map<DateLangGroup, WeekendSchedule> = emptyMap() }
        // Holds field service schedules keyed by a single date, with a list per day.
        object FieldServiceKey : CacheKey<Map<LocalDate, List<OtherSchedule>>> { override val default: Map<LocalDate, List<OtherSchedule>> = emptyMap() }
        object CleaningKey : CacheKey<List<OtherSchedule>> { override val default: List<OtherSchedule> = emptyList() }
        object PwLocationsKey : CacheKey<List<PublicWitnessingLocation>> { override val default: List<PublicWitnessingLocation> = emptyList() }
        object PwDefaultsKey : CacheKey<List<PublicWitnessingDefault>> { override val default: List<PublicWitnessingDefault> = emptyList() }
        object PwMyAvailabilityKey : CacheKey<List<PublicWitnessingAvailability>> { override val default: List<PublicWitnessingAvailability> = emptyList() }
        object PwMyPreferencesKey : CacheKey<PublicWitnessingPreferences?> { override val default: PublicWitnessingPreferences? = null }
        object PwAllUsersKey : CacheKey<PublicWitnessingAllUsers?> { override val default: PublicWitnessingAllUsers? = null }
        object EventsKey : CacheKey<Map<Int, List<Event>>> { override val default: Map<Int, List<Event>> = emptyMap() }
        object TerritoriesKey : CacheKey<List<Territory>> { override val default: List<Territory> = emptyList() }
        object TerritoryRecordsKey : CacheKey<List<TerritoryRecord>> { override val default: List<TerritoryRecord> = emptyList() }
        object MyTerritoriesKey : CacheKey<List<TerritoryUser>> { override val default: List<TerritoryUser> = emptyList() }
        object TerritoryRequestsKey : CacheKey<List<TerritoryRequest>> { override val default: List<TerritoryRequest> = emptyList() }
        object MyTerritoryRequestsKey : CacheKey<List<TerritoryRequest>> { override val default: List<TerritoryRequest> = emptyList() }
        // Holds addresses per territory id; one expiry covers every territory stored here.
        object TerritoryAddressesKey : CacheKey<Map<Int, List<TerritoryAddress>>> { override val default: Map<Int, List<TerritoryAddress>> = emptyMap() }
        object TerritoryUsersKey : CacheKey<List<DelegateUser>> { override val default: List<DelegateUser> = emptyList() }
        object MeetingAttendanceKey : CacheKey<Map<Int, List<MeetingAttendance>>> { override val default: Map<Int, List<MeetingAttendance>> = emptyMap() }
        object TagsKey : CacheKey<List<HGTag>> { override val default: List<HGTag> = emptyList() }
        object InfoBoardKey : CacheKey<Map<Int, HGInfoBoardOverview>> { override val default: Map<Int, HGInfoBoardOverview> = emptyMap() }
        // Uses the same type as AbsencesKey but is a separate key, so the two absence sets never
        // overwrite each other.
        object SmpwAbsencesKey : CacheKey<Map<Int, Absence>> { override val default: Map<Int, Absence> = emptyMap() }
        object SmpwMyKey : CacheKey<SmpwMy?> { override val default: SmpwMy? = null }
        object SmpwUsersKey : CacheKey<Map<Int, SmpwUser>> { override val default: Map<Int, SmpwUser> = emptyMap() }
        object SmpwLocationsKey : CacheKey<List<SmpwLocation>> { override val default: List<SmpwLocation> = emptyList() }
        object SmpwZoneKey : CacheKey<SmpwZone?> { override val default: SmpwZone? = null }
        object SmpwZoneDefaultsKey : CacheKey<List<SmpwZoneDefault>> { override val default: List<SmpwZoneDefault> = emptyList() }
        object SmpwPairingsKey : CacheKey<List<SmpwPairing>> { override val default: List<SmpwPairing> = emptyList() }
        object SmpwZoneSettingsKey : CacheKey<List<SmpwZoneSetting>> { override val default: List<SmpwZoneSetting> = emptyList() }
    }

    /**
     * The init block runs after the properties above it, so registry and scope already exist when
     * the flow is launched.
     */
    init {
        // Mirror the whoami user's assignments into the assignments cache whenever whoami changes
        store(Keys.WhoamiKey).asEntryFlow().onEach { (expiresAt, whoami) ->
            if (whoami != null) {
                // Uses whoami's own expiry rather than a new one, so the mirrored assignments
                // expire together with whoami. The rest of the map is copied, so other users'
                // lists stay as they are.
                store(Keys.AssignmentsKey).setEntry(
                    expiresAt,
                    store(Keys.AssignmentsKey).entry().second.toMutableMap().apply {
                        put(whoami.user.id, whoami.assignments)
                    }
                )
            }
        }.launchIn(scope)
    }

    override val whoamiAsFlow get() = store(Keys.WhoamiKey).getFlow()

    /**
     * Writes whoami and my-territories with the same fresh expiry, then stores the reports through
     * updateReports with the interface's default cache time, since only two arguments are passed.
     * updateReports in turn writes the same reports back into whoami. The method always returns
     * true.
     */
    override fun updateWhoami(whoami: Whoami, cacheTime: Long, timeUnit: DateTimeUnit.TimeBased): Boolean {
        val expiresAt = getValidCacheInstant(cacheTime, timeUnit)
        store(Keys.WhoamiKey).setEntry(expiresAt, whoami)
        store(Keys.MyTerritoriesKey).setEntry(expiresAt, whoami.userTerritories)
        updateReports(whoami.user.id, whoami.reports)
        return true
    }

    override val whoami get() = store(Keys.WhoamiKey).get()

    /**
     * Replaces the report with the same year and month inside whoami, or adds it, and keeps
     * whoami's expiry. Returns false, writing nothing, when no whoami is cached or the report
     * belongs to another user.
     */
    private fun updateWhoamiReport(report: Report): Boolean {
        val (expiresAt, whoami) = store(Keys.WhoamiKey).entry()
        if (whoami != null && whoami.user?.id == report.user.id) {
            // Two stable descending sorts give year-descending, then month-descending order. For
            // (2023,5),(2024,1),(2024,3), the month sort gives (2023,5),(2024,3),(2024,1) and the
            // year sort then gives (2024,3),(2024,1),(2023,5).
            store(Keys.WhoamiKey).setEntry(
                expiresAt,
                whoami.copy(
                    reports = whoami.reports.copyWithUpdatedOrNewItem(
                        findOldItemWhere = {
                            it.year == report.year && it.month == report.month
                        },
                        itemFactory = { report }
                    ).asSequence().sortedByDescending { it.month }.sortedByDescending { it.year }.toList()
                )
            )
            return true
        }
        return false
    }

    /**
     * Replaces whoami's whole report list, but only if every report belongs to the whoami user. An
     * empty list passes that check and clears the reports. Returns false, writing nothing, when
     * whoami is absent or any report belongs to someone else.
     */
    private fun updateWhoamiReports(reports: List<Report>): Boolean {
        val (expiresAt, whoami) = store(Keys.WhoamiKey).entry()
        return if (whoami != null) {
            if (reports.any { report -> report.user.id != whoami.user.id }) {
                false
            } else {
                store(Keys.WhoamiKey).setEntry(
                    expiresAt,
                    whoami.copy(
                        reports = reports
                    )
                )
                true
            }
        } else false
    }

    /**
     * Derived from the whoami flow, so it emits null while whoami is null and changes only through
     * whoami writes, not through the per-user assignments store.
     */
    override val whoamiAssignmentsAsFlow: Flow<List<Assignment>?> get() {
        return store(Keys.WhoamiKey).getFlow().map { it?.assignments }
    }

    /**
     * The lookup and its whoami side effect live in currentAssignments.
     */
    override fun getAssignments(userId: Int): List<Assignment>? {
        return currentAssignments(userId)
    }

    /**
     * Reads both entries together with their expiry instants and checks validity itself with
     * isCacheValid, rather than relying on get().
     */
    private fun currentAssignments(userId: Int): List<Assignment>? {
        val (expiresAtAssignments, assignments) = store(Keys.AssignmentsKey).entry()
        val (expiresAtWhoami, whoami) = store(Keys.WhoamiKey).entry()
        return when {
            // Prefer assignments for this specific user
            assignments[userId]?.isNotEmpty() == true && isCacheValid(expiresAtAssignments) -> {
                // The !! cannot fail because the condition above just checked this entry. When the
                // id is whoami's, whoami is rewritten under its own expiry so both views hold the
                // same list.
                assignments[userId]!!.also { newAssignments ->
                    // By the looks of it, the update anyway was for the whoami so lets update its assignments as well
                    if (whoami?.user?.id == userId) setWhoamiAssignments(newAssignments, expiresAtWhoami)
                }
            }
            // Use whoami assignments if applicable
            whoami?.user?.id == userId && isCacheValid(expiresAtWhoami) -> {
                whoami.assignments
            }
            else -> {
                // Null means neither a valid non-empty per-user list nor a valid whoami for this
                // id is available.
                null
            }
        }
    }

    /**
     * The default expiresAt is evaluated on each call, so leaving it out keeps whoami's current
     * expiry. If whoami is null, copy is skipped and null is written back.
     */
    private fun setWhoamiAssignments(
        assignments: List<Assignment>,
        expiresAt: Instant = store(Keys.WhoamiKey).entry().first
    ) {
        val whoami = store(Keys.WhoamiKey).entry().second
        store(Keys.WhoamiKey).setEntry(
            expiresAt,
            whoami?.copy(assignments = assignments)
        )
    }

    /**
     * Writes the list under a fresh expiry. When userId is whoami's, whoami gets the same expiry
     * so both stores expire together. All users in the map share the new expiry.
     */
    override fun updateAssignments(
        userId: Int,
        assignments: List<Assignment>,
        cacheTime: Long,
        timeUnit: DateTimeUnit.TimeBased
    ): Boolean {
        val expiresAt = getValidCacheInstant(cacheTime, timeUnit)
        store(Keys.AssignmentsKey).setEntry(
            expiresAt,
            store(Keys.AssignmentsKey).entry().second.toMutableMap().apply {
                put(userId, assignments)
            }
        )
        // The check goes through get(), so when that returns null whoami is left untouched.
        if (store(Keys.WhoamiKey).get()?.user?.id == userId) setWhoamiAssignments(assignments, expiresAt)
        return true
    }

    /**
     * Merges one assignment into the user's current list: an item with the same date and
     * notification id is replaced, otherwise the assignment is added. With no valid cached list,
     * the result holds only this assignment.
     */
    override fun updateAssignment(
        userId: Int,
        assignment: Assignment,
        cacheTime: Long,
        timeUnit: DateTimeUnit.TimeBased
    ): Boolean {
        val newAssignments = (currentAssignments(userId) ?: emptyList()).copyWithUpdatedOrNewItem(
            findOldItemWhere = { it.date == assignment.date && it.notification.id == assignment.notification.id },
            itemFactory = { assignment },
        )
        // Update the whoami assignments if required
        if (store(Keys.WhoamiKey).get()?.user?.id == userId) {
            // No expiresAt is passed, so whoami keeps its existing expiry while the assignments
            // map below gets a fresh one.
            setWhoamiAssignments(newAssignments)
        }

        // Update assignments cache for specified userid
        val expiresAt = getValidCacheInstant(cacheTime, timeUnit)
        store(Keys.AssignmentsKey).setEntry(
            expiresAt,
            store(Keys.AssignmentsKey).entry().second.toMutableMap().apply {
                put(userId, newAssignments)
            }
        )
        return true
    }

    /**
     * Pushes changed notifications into whoami's assignments. Each assignment whose notification
     * id appears in the list gets that notification object and goes through updateAssignment with
     * the interface's default cache time. For example, assignments with notification ids 1, 2 and
     * 3, given notifications 2 and 5, update only the assignment for 2. Returns false only when no
     * whoami is cached; when nothing matches, all over an empty list gives true.
     */
    override fun updateWhoamiNotificationStatus(notifications: List<Notification>): Boolean {
        val whoami = store(Keys.WhoamiKey).get() ?: return false
        return whoami.assignments
            .filter { assignment -> notifications.any { it.id == assignment.notification.id } }
            .map { assignment ->
                assignment.copy(
                    notification = notifications.first { notification ->
                        assignment.notification.id == notification.id
                    }
                )
            }
            .all { assignment -> updateAssignment(whoami.user.id, assignment) }
    }

    /**
     * Replaces the event with the same id in whoami.events, or appends it, and keeps whoami's
     * expiry. Returns false when whoami is absent.
     */
    override fun updateWhoamiEvent(event: Event): Boolean {
        val (expiresAt, whoami) = store(Keys.WhoamiKey).entry()
        if (whoami != null) {
            store(Keys.WhoamiKey).setEntry(
                expiresAt,
                whoami.copy(
                    events = whoami.events.copyWithUpdatedOrNewItem(
                        findOldItemWhere = {
                            it.id == event.id
                        },
                        itemFactory = { event }
                    )
                )
            )
            return true
        }
        return false
    }

    /**
     * The lookup key is Interval(dateStart, dateEnd), so a hit needs an entry stored under an
     * equal Interval; overlapping ranges are not searched. The result is null when the store
     * yields null or the interval is missing.
     */
    override fun getNotifications(dateStart: LocalDate, dateEnd: LocalDate): List<Notification>? {
        val interval = Interval(dateStart, dateEnd)
        return store(Keys.NotificationsKey).get()?.get(interval)
    }

    override fun updateNotifications(
        dateStart: LocalDate,
        dateEnd: LocalDate?,
        notifications: List<Notification>,
        cacheTime: Long,
        timeUnit: DateTimeUnit.TimeBased
    ) {
        // A missing end defaults to six days after the start, a seven-day span: a start on day 1
        // ends on day 7.
        val interval = Interval(dateStart, dateEnd ?: dateStart.plusDays(6))
        // Every interval already in the map is re-stamped with this new expiry, not only the one
        // being written.
        store(Keys.NotificationsKey).run {
            setEntry(
                getValidCacheInstant(cacheTime, timeUnit),
                entry().second.toMutableMap().apply {
                    put(interval, notifications)
                }
            )
        }
    }

    /**
     * Exposes the map's values as a list, in the order of the map built by associateBy.
     */
    override val usersAsFlow: Flow<List<User>?> get() {
        return store(Keys.UsersKey).getFlow().map { it?.values?.toList() }
    }

    override val users: List<User>? get() {
        return store(Keys.UsersKey).get()?.values?.toList()
    }

    /**
     * associateBy keeps the last user when ids repeat, and the map passed to update holds only the
     * users in this list.
     */
    override fun updateUsers(users: List<User>, cacheTime: Long, timeUnit: DateTimeUnit.TimeBased): Boolean {
        store(Keys.UsersKey).update(users.associateBy(User::id), cacheTime, timeUnit)
        return true
    }

    override fun getUserById(userId: Int): User? {
        return store(Keys.UsersKey).get()?.get(userId)
    }

    /**
     * Keeps the users map's existing expiry. If this is the whoami user, the user inside whoami is
     * also swapped under whoami's expiry. Both branches return true.
     */
    override fun updateUser(user: User): Boolean {
        val (expiresAtUsers, users) = store(Keys.UsersKey).entry()
        store(Keys.UsersKey).setEntry(
            expiresAtUsers,
            users.toMutableMap().apply {
                put(user.id, user)
            }
        )
        val (expiresAtWhoami, whoami) = store(Keys.WhoamiKey).entry()
        if (whoami?.user?.id == user.id) {
            store(Keys.WhoamiKey).setEntry(expiresAtWhoami, whoami.copy(user = user))
            return true
        } else {
            return true
        }
    }

    override fun updateEmergencyContact(userId: Int, emergencyContact: EmergencyContact): Boolean {
        // Takes the cached user, or whoami's user when the ids match. With neither, it returns
        // false and changes nothing.
        val user = getUserById(userId) ?: whoami?.user?.takeIf { it.id == userId } ?: return false
        // Goes through updateUser, so the edited user is also put into the users map even when it
        // came only from whoami.
        return updateUser(
            user = user.copy(
                emergencyContacts = user.emergencyContacts.copyWithUpdatedOrNewItem(
                    findOldItemWhere = { it.id == emergencyContact.id },
                    itemFactory = { emergencyContact }
                )
            )
        )
    }

    /**
     * Uses the same user lookup as updateEmergencyContact. Filtering by id means a contact that is
     * not present leaves the list unchanged but still causes a write.
     */
    override fun removeEmergencyContact(userId: Int, emergencyContact: EmergencyContact): Boolean {
        val user = getUserById(userId) ?: whoami?.user?.takeIf { it.id == userId } ?: return false
        return updateUser(
            user = user.copy(
                emergencyContacts = user.emergencyContacts.filter { it.id != emergencyContact.id }
            )
        )
    }

    override fun getAddressById(addressId: Int): Address? {
        return store(Keys.AddressesKey).get()?.get(addressId)
    }

    /**
     * Adds or replaces one address under the store's current expiry, so a single edit never
     * extends the cache lifetime.
     */
    override fun updateAddress(address: Address): Boolean {
        val (storesExpireAtData, addressesData) = store(Keys.AddressesKey).entry()
        val newData = addressesData.toMutableMap().apply {
            put(address.id, address)
        }
        store(Keys.AddressesKey).setEntry(storesExpireAtData, newData)
        return true
    }

    override fun updateAddresses(addresses: List<Address>, cacheTime: Long, timeUnit: DateTimeUnit.TimeBased): Boolean {
        store(Keys.AddressesKey).update(addresses.associateBy(Address::id), cacheTime, timeUnit)
        return true
    }

    /**
     * Edits the user's cached reports only when the map already has an entry for that user id;
     * otherwise only whoami is tried. Both paths sort by year, then month, descending, as in
     * updateWhoamiReport.
     */
    override fun updateReport(report: Report): Boolean {
        val (storesExpireAtData, reportsData) = store(Keys.UserReportsKey).entry()
        val newData = reportsData.toMutableMap()
        if (newData.containsKey(report.user.id)) {
            newData[report.user.id] = newData[report.user.id]?.let { userReports ->
                userReports.copyWithUpdatedOrNewItem(
                    findOldItemWhere = {
                        it.year == report.year && it.month == report.month
                    },
                    itemFactory = { report }
                ).asSequence().sortedByDescending { it.month }.sortedByDescending { it.year }.toList()
            } ?: emptyList()
            store(Keys.UserReportsKey).setEntry(storesExpireAtData, newData)

            // The whoami result is ignored here, so this branch returns true even when whoami
            // belongs to another user.
            updateWhoamiReport(report)
            return true
        }
        // Returns whoami's result here, so false means neither cache held reports for this user.
        return updateWhoamiReport(report)
    }

    /**
     * Replaces this user's reports under a fresh expiry shared by all users in the map, then
     * copies them into whoami. The whoami result is ignored, so this returns true even when whoami
     * rejects the list.
     */
    @OptIn(ExperimentalTime::class)
    override fun updateReports(userId: Int, reports: List<Report>, cacheTime: Long, timeUnit: DateTimeUnit.TimeBased): Boolean {
        val storesExpireAtData = getValidCacheInstant(cacheTime, timeUnit)
        val reportsData = store(Keys.UserReportsKey).entry().second
        val newData = reportsData.toMutableMap().apply {
            put(userId, reports)
        }
        store(Keys.UserReportsKey).setEntry(storesExpireAtData, newData)

        updateWhoamiReports(reports)
        return true
    }

    override fun getReports(userId: Int): List<Report>? {
        return store(Keys.UserReportsKey).get()?.get(userId)
    }

    override val absences: List<Absence>? get() {
        return store(Keys.AbsencesKey).get()?.values?.toList()
    }

    /**
     * Keeps the current expiry; an absence with the same id is replaced.
     */
    override fun updateAbsence(absence: Absence): Boolean {
        val (storesExpireAtData, absenceData) = store(Keys.AbsencesKey).entry()
        val newData = absenceData.toMutableMap().apply {
            put(absence.id, absence)
        }
        store(Keys.AbsencesKey).setEntry(storesExpireAtData, newData)
        return true
    }

    /**
     * Removing an id that is not present still rewrites the entry unchanged and returns true.
     */
    override fun deleteAbsence(absenceId: Int): Boolean {
        val (storesExpireAtData, absenceData) = store(Keys.AbsencesKey).entry()
        val newData = absenceData.toMutableMap().apply {
            remove(absenceId)
        }
        store(Keys.AbsencesKey).setEntry(storesExpireAtData, newData)
        return true
    }

    /**
     * Keyed by Absence::id; later duplicates win.
     */
    override fun updateAbsences(absences: List<Absence>, cacheTime: Long, timeUnit: DateTimeUnit.TimeBased): Boolean {
        store(Keys.AbsencesKey).update(absences.associateBy(Absence::id), cacheTime, timeUnit)
        return true
    }

    /**
     * Both date and lGroup must equal the stored DateLangGroup key for a hit.
     */
    override fun getMidweekSchedule(date: LocalDate, lGroup: Int) =
        store(Keys.MidweekKey).get()?.get(DateLangGroup(date, lGroup))

    /**
     * The fresh expiry applies to every date and group already in the map.
     */
    override fun updateMidweekSchedule(
        date: LocalDate,
        lGroup: Int,
        midweekSchedule: MidweekSchedule,
        cacheTime: Long,
        timeUnit: DateTimeUnit.TimeBased
    ): Boolean {
        val expiration = getValidCacheInstant(cacheTime, timeUnit)
        store(Keys.MidweekKey).setEntry(
            expiration,
            store(Keys.MidweekKey).entry().second.toMutableMap().also { map ->
                map[DateLangGroup(date, lGroup)] = midweekSchedule
            }
        )
        return true
    }

    override fun getWeekendSchedule(date: LocalDate, lGroup: Int): WeekendSchedule? =
        store(Keys.WeekendKey).get()?.get(DateLangGroup(date, lGroup))

    override fun updateWeekendSchedule(
        date: LocalDate,
        lGroup: Int,

        weekendSchedule: WeekendSchedule,
        cacheTime: Long,
        timeUnit: DateTimeUnit.TimeBased
    ): Boolean {
        val expiration = getValidCacheInstant(cacheTime, timeUnit)
        store(Keys.WeekendKey).setEntry(
            expiration,
            store(Keys.WeekendKey).entry().second.toMutableMap().also { map ->
                map[DateLangGroup(date, lGroup)] = weekendSchedule
            }
        )
        return true
    }

    @OptIn(ExperimentalTime::class)
    override fun getFieldServiceSchedule(date: LocalDate): List<OtherSchedule>? =
        store(Keys.FieldServiceKey).get()?.get(date)

    /**
     * Follows the same pattern as the schedule writers above, keyed by date alone; every date in
     * the map gets the new expiry.
     */
    override fun updateFieldServiceSchedule(
        date: LocalDate,
        fieldServiceSchedule: List<OtherSchedule>,
        cacheTime: Long,
        timeUnit: DateTimeUnit.TimeBased
    ): Boolean {
        val expiration = getValidCacheInstant(cacheTime, timeUnit)
        store(Keys.FieldServiceKey).setEntry(
            expiration,
            store(Keys.FieldServiceKey).entry().second.toMutableMap().also { map ->
                map[date] = fieldServiceSchedule
            }
        )
        return true
    }

    @OptIn(ExperimentalTime::class)
    override val cleaningSchedules: List<OtherSchedule>? get() =
        store(Keys.CleaningKey).get()

    /**
     * Replaces the whole cleaning list in one call.
     */
    override fun updateCleaningSchedules(
        schedules: List<OtherSchedule>,
        cacheTime: Long,
        timeUnit: DateTimeUnit.TimeBased
    ): Boolean {
        store(Keys.CleaningKey).update(schedules, cacheTime, timeUnit)
        return true
    }

    /**
     * Whole-list stores like this one are written through update, which takes cacheTime and
     * timeUnit directly instead of a precomputed instant.
     */
    override fun updatePublicWitnessingLocations(
        publicWitnessingLocations: List<PublicWitnessingLocation>,
        cacheTime: Long,
        timeUnit: DateTimeUnit.TimeBased
    ): Boolean {
        store(Keys.PwLocationsKey).update(publicWitnessingLocations, cacheTime, timeUnit)
        return true
    }

    @OptIn(ExperimentalTime::class)
    override val publicWitnessingLocations: List<PublicWitnessingLocation>? get() =
        store(Keys.PwLocationsKey).get()

    @OptIn(ExperimentalTime::class)
    override val publicWitnessingDefaults: List<PublicWitnessingDefault>? get() =
        store(Keys.PwDefaultsKey).get()

    @OptIn(ExperimentalTime::class)
    override val publicWitnessingMyAvailability: List<PublicWitnessingAvailability>? get() =
        store(Keys.PwMyAvailabilityKey).get()

    override fun updatePublicWitnessingDefaults(
        pwDefaults: List<PublicWitnessingDefault>,
        cacheTime: Long,
        timeUnit: DateTimeUnit.TimeBased
    ): Boolean {
        store(Keys.PwDefaultsKey).update(pwDefaults, cacheTime, timeUnit)
        return true
    }

    override fun updatePublicWitnessingMyAvailability(
        pwAvail: List<PublicWitnessingAvailability>,
        cacheTime: Long,
        timeUnit: DateTimeUnit.TimeBased
    ): Boolean {
        store(Keys.PwMyAvailabilityKey).update(pwAvail, cacheTime, timeUnit)
        return true
    }


    @OptIn(ExperimentalTime::class)
    override val publicWitnessingMyPreferences: PublicWitnessingPreferences? get() =
        store(Keys.PwMyPreferencesKey).get()

    override fun updatePublicWitnessingMyPreferences(
        prefs: PublicWitnessingPreferences,
        cacheTime: Long,
        timeUnit: DateTimeUnit.TimeBased
    ): Boolean {
        store(Keys.PwMyPreferencesKey).update(prefs, cacheTime, timeUnit)
        return true
    }

    override fun updatePublicWitnessingAllUsers(
        publicWitnessingUsers: PublicWitnessingAllUsers,
        cacheTime: Long,
        timeUnit: DateTimeUnit.TimeBased
    ): Boolean {
        store(Keys.PwAllUsersKey).update(publicWitnessingUsers, cacheTime, timeUnit)
        return true
    }

    @OptIn(ExperimentalTime::class)
    override val publicWitnessingAllUsers: PublicWitnessingAllUsers? get() =
        store(Keys.PwAllUsersKey).get()

    @OptIn(ExperimentalTime::class)
    override fun getEvents(langGroupId: Int): List<Event>? =
        store(Keys.EventsKey).get()?.get(langGroupId)

    /**
     * Stores events per language group; the fresh expiry re-stamps every other group's events too.
     */
    override fun updateEvents(
        langGroupId: Int,
        events: List<Event>,
        cacheTime: Long,
        timeUnit: DateTimeUnit.TimeBased
    ): Boolean {
        val expiresAt = getValidCacheInstant(cacheTime, timeUnit)
        store(Keys.EventsKey).setEntry(
            expiresAt,
            store(Keys.EventsKey).entry().second.toMutableMap().apply {
                put(langGroupId, events)
            }
        )
        return true
    }

    override val territories: List<Territory>? get() = store(Keys.TerritoriesKey).get()

    /**
     * Collects candidates from the territories list and from my territories, each with their
     * direct children only, so a territory nested two or more levels deep is not found.
     * mutableSetOf keeps insertion order, so a match from the territories store is returned before
     * one from my territories.
     */
    override fun getTerritory(territoryId: Int): Territory? {
        val territories = mutableSetOf<Territory>()
        // Add all territories
        store(Keys.TerritoriesKey).get()?.let {
            territories.addAll(it)
            addChildren(territories, it)
        }
        // Add territories from user territories
        store(Keys.MyTerritoriesKey).get()?.map { it.territory }?.let {
            territories.addAll(it)
            addChildren(territories, it)
        }
        return territories.firstOrNull { it.id == territoryId }
    }

    @OptIn(ExperimentalTime::class)
    override val myTerritories: List<TerritoryUser>? get() =
        store(Keys.MyTerritoriesKey).get()

    @OptIn(ExperimentalTime::class)
    override val territoryRequests: List<TerritoryRequest>? get() =
        store(Keys.TerritoryRequestsKey).get()

    /**
     * An empty list is ignored and returns true, so whatever was cached before stays, expiry
     * included.
     */
    override fun updateTerritories(
        territories: List<Territory>,
        cacheTime: Long,
        timeUnit: DateTimeUnit.TimeBased
    ): Boolean {
        if (territories.isEmpty()) return true
        store(Keys.TerritoriesKey).update(territories, cacheTime, timeUnit)
        return true
    }

    @OptIn(ExperimentalTime::class)
    override val territoryRecords: List<TerritoryRecord>? get() =
        store(Keys.TerritoryRecordsKey).get()

    override fun updateTerritoryRecords(requests: List<TerritoryRecord>, cacheTime: Long, timeUnit: DateTimeUnit.TimeBased): Boolean {
        store(Keys.TerritoryRecordsKey).update(requests, cacheTime, timeUnit)
        return true
    }

    /**
     * Requires a cached whoami; without one it returns false and the my-territories store is not
     * written either. Whoami keeps its own expiry while the list gets a fresh one.
     */
    override fun updateMyTerritories(
        territories: List<TerritoryUser>,
        cacheTime: Long,
        timeUnit: DateTimeUnit.TimeBased
    ): Boolean {
        val (expiration, whoami) = store(Keys.WhoamiKey).entry()
        if (whoami == null) return false

        // Whoami's userTerritories is written first, so both views hold the same list.
        store(Keys.WhoamiKey).setEntry(expiration, whoami.copy(userTerritories = territories))

        store(Keys.MyTerritoriesKey).update(territories, cacheTime, timeUnit)
        return true
    }

    @OptIn(ExperimentalTime::class)
    override val myTerritoryRequests: List<TerritoryRequest>? get() =
        store(Keys.MyTerritoryRequestsKey).get()

    override fun updateTerritoryRequests(requests: List<TerritoryRequest>, cacheTime: Long, timeUnit: DateTimeUnit.TimeBased): Boolean {
        store(Keys.TerritoryRequestsKey).update(requests, cacheTime, timeUnit)
        return true
    }

    override fun updateMyTerritoryRequests(requests: List<TerritoryRequest>, cacheTime: Long, timeUnit: DateTimeUnit.TimeBased): Boolean {
        store(Keys.MyTerritoryRequestsKey).update(requests, cacheTime, timeUnit)
        return true
    }

    @OptIn(ExperimentalTime::class)
    override fun getTerritoryAddresses(territoryId: Int): List<TerritoryAddress>? =
        store(Keys.TerritoryAddressesKey).get()?.get(territoryId)

    /**
     * Stores addresses per territory; the fresh expiry re-stamps every territory's addresses.
     */
    override fun updateTerritoryAddresses(
        territoryId: Int,
        addresses: List<TerritoryAddress>,
        cacheTime: Long,
        timeUnit: DateTimeUnit.TimeBased
    ): Boolean {
        val storeCacheUntil = getValidCacheInstant(cacheTime, timeUnit)
        store(Keys.TerritoryAddressesKey).setEntry(
            storeCacheUntil,
            store(Keys.TerritoryAddressesKey).entry().second.toMutableMap().apply {
                put(territoryId, addresses)
            }
        )
        return true
    }

    override fun updateTerritoryUsers(users: List<DelegateUser>, cacheTime: Long, timeUnit: DateTimeUnit.TimeBased): Boolean {
        store(Keys.TerritoryUsersKey).update(users, cacheTime, timeUnit)
        return true
    }

    /**
     * Walks the tree depth first and replaces the node whose id matches, at any depth. Other nodes
     * are copied with rebuilt children, and a null children list stays null. For a tree A→B→C with
     * an edited C, the result is copies of A and B holding the new C.
     */
    private fun territoryUpdater(territories: List<Territory>?, territory: Territory): List<Territory>? {
        return territories?.map {
            if (it.id == territory.id) territory
            else it.copy(children = territoryUpdater(it.children, territory))
        }
    }

    /**
     * Applies an edited territory to both territory caches. In my territories it acts only when
     * findById locates the id, replacing it at the top level or within the children via
     * territoryUpdater, and saves through updateMyTerritories, whose result is ignored. The return
     * value comes from the territories list: updateTerritories' result when the id is found there,
     * otherwise true, and also true when that store yields nothing.
     */
    override fun updateTerritory(territory: Territory, cacheTime: Long, timeUnit: DateTimeUnit.TimeBased): Boolean {
        store(Keys.MyTerritoriesKey).get()?.also { userTerritories ->
            if (userTerritories.map { it.territory }.findById(territory.id) != null) {
                val newUserTerritories = userTerritories.map { userTerritory ->
                    if (userTerritory.territory.id == territory.id) {
                        userTerritory.copy(territory = territory)
                    } else {
                        userTerritory.copy(
                            territory = userTerritory.territory.copy(
                                children = territoryUpdater(
                                    territories = userTerritory.territory.children,
                                    territory = territory
                                )
                            )
                        )
                    }
                }

                updateMyTerritories(newUserTerritories, cacheTime, timeUnit)
            }
        }

        return store(Keys.TerritoriesKey).get()?.let { territoriesList ->
            if (territoriesList.findById(territory.id) != null) {
                updateTerritories(territoriesList.map { currentLevelTerritory ->
                    if (currentLevelTerritory.id == territory.id) {
                        territory
                    } else {
                        currentLevelTerritory.copy(
                            children = territoryUpdater(
                                currentLevelTerritory.children,
                                territory
                            )
                        )
                    }
                }, cacheTime, timeUnit)
            } else {
                true
            }
        } ?: true
    }

    @OptIn(ExperimentalTime::class)
    override val territoryUsers get() = store(Keys.TerritoryUsersKey).get()

    @OptIn(ExperimentalTime::class)
    override fun getAttendance(langGroupId: Int) =
        store(Keys.MeetingAttendanceKey).get()?.get(langGroupId)

    /**
     * The fresh expiry re-stamps every language group's attendance list.
     */
    override fun updateAttendances(
        langGroupId: Int,
        atts: List<MeetingAttendance>,
        cacheTime: Long,
        timeUnit: DateTimeUnit.TimeBased
    ) {
        val setEntryTill = getValidCacheInstant(cacheTime, timeUnit)
        store(Keys.MeetingAttendanceKey).setEntry(
            setEntryTill,
            store(Keys.MeetingAttendanceKey).entry().second.toMutableMap().apply {
                put(langGroupId, atts)
            }
        )
    }

    /**
     * Returns without writing when the group has no cached list. Otherwise the entry for the same
     * month is replaced or added, and the map from copyWith is written back under the existing
     * expiry.
     */
    override fun updateAttendance(att: MeetingAttendance, langGroupId: Int) {
        val (setEntryTill, attsMap) = store(Keys.MeetingAttendanceKey).entry()
        val attsList = attsMap[langGroupId] ?: return
        val newMap = attsMap.copyWith(
            key = langGroupId,
            newValue = attsList.copyWithUpdatedOrNewItem(
                findOldItemWhere = { it.month == att.month },
                itemFactory = { att }
            )
        )
        store(Keys.MeetingAttendanceKey).setEntry(
            setEntryTill,
            newMap
        )
    }

    @OptIn(ExperimentalTime::class)
    override val tags get() = store(Keys.TagsKey).get()

    override fun updateTags(tags: List<HGTag>, cacheTime: Long, timeUnit: DateTimeUnit.TimeBased): Boolean {
        store(Keys.TagsKey).update(tags, cacheTime, timeUnit)
        return true
    }

    /**
     * Stores one overview per language group; the new expiry covers every group in the map.
     */
    override fun updateInfoBoard(
        langGroupId: Int,
        overview: HGInfoBoardOverview,
        cacheTime: Long,
        timeUnit: DateTimeUnit.TimeBased
    ): Boolean {
        val expiration = getValidCacheInstant(cacheTime, timeUnit)
        store(Keys.InfoBoardKey).setEntry(
            expiration,
            store(Keys.InfoBoardKey).entry().second.toMutableMap().also { map ->
                map[langGroupId] = overview
            }
        )
        return true
    }

    @OptIn(ExperimentalTime::class)
    override fun getInfoBoard(langGroupId: Int): HGInfoBoardOverview? =
        store(Keys.InfoBoardKey).get()?.get(langGroupId)

    @OptIn(ExperimentalTime::class)
    override val smpwAbsences: List<Absence>? get() = store(Keys.SmpwAbsencesKey).get()?.values?.toList()

    /**
     * Mirrors updateAbsence but works on the separate SMPW absence store, keeping its current
     * expiry.
     */
    override fun updateSmpwAbsence(absence: Absence): Boolean {
        val (expiresAt, data) = store(Keys.SmpwAbsencesKey).entry()
        val newData = data.toMutableMap().apply {
            put(absence.id, absence)
        }
        store(Keys.SmpwAbsencesKey).setEntry(expiresAt, newData)
        return true
    }

    override fun updateSmpwAbsences(absences: List<Absence>, cacheTime: Long, timeUnit: DateTimeUnit.TimeBased): Boolean {
        store(Keys.SmpwAbsencesKey).update(absences.associateBy(Absence::id), cacheTime, timeUnit)
        return true
    }

    override fun deleteSmpwAbsence(absenceId: Int): Boolean {
        val (expiresAt, data) = store(Keys.SmpwAbsencesKey).entry()
        val newData = data.toMutableMap().apply {
            remove(absenceId)
        }
        store(Keys.SmpwAbsencesKey).setEntry(expiresAt, newData)
        return true
    }

    @OptIn(ExperimentalTime::class)
    override val smpwMy: SmpwMy? get() = store(Keys.SmpwMyKey).get()

    override fun updateSmpwMy(smpwMy: SmpwMy, cacheTime: Long, timeUnit: DateTimeUnit.TimeBased): Boolean {
        store(Keys.SmpwMyKey).update(smpwMy, cacheTime, timeUnit)
        return true
    }

    @OptIn(ExperimentalTime::class)
    override val smpwUsers: List<SmpwUser>? get() =
        store(Keys.SmpwUsersKey).get()?.values?.toList()

    /**
     * Unlike updateSmpwAbsence, a single user edit here takes a fresh expiry, which re-stamps
     * every cached SMPW user.
     */
    override fun updateSmpwUser(smpwUser: SmpwUser, cacheTime: Long, timeUnit: DateTimeUnit.TimeBased): Boolean {
        val expiration = getValidCacheInstant(cacheTime, timeUnit)
        store(Keys.SmpwUsersKey).setEntry(
            expiration,
            store(Keys.SmpwUsersKey).entry().second.toMutableMap().also { map ->
                map[smpwUser.id] = smpwUser
            }
        )
        return true
    }

    override fun updateSmpwUsers(smpwUsers: List<SmpwUser>, cacheTime: Long, timeUnit: DateTimeUnit.TimeBased): Boolean {
        store(Keys.SmpwUsersKey).update(smpwUsers.associateBy(SmpwUser::id), cacheTime, timeUnit)
        return true
    }

    @OptIn(ExperimentalTime::class)
    override val smpwLocations: List<SmpwLocation>? get() = store(Keys.SmpwLocationsKey).get()

    override fun updateSmpwLocations(smpwLocations: List<SmpwLocation>, cacheTime: Long, timeUnit: DateTimeUnit.TimeBased): Boolean {
        store(Keys.SmpwLocationsKey).update(smpwLocations, cacheTime, timeUnit)
        return true
    }

    @OptIn(ExperimentalTime::class)
    override val smpwZone: SmpwZone? get() = store(Keys.SmpwZoneKey).get()

    override fun updateSmpwZone(smpwZone: SmpwZone, cacheTime: Long, timeUnit: DateTimeUnit.TimeBased): Boolean {
        store(Keys.SmpwZoneKey).update(smpwZone, cacheTime, timeUnit)
        return true
    }

    @OptIn(ExperimentalTime::class)
    override val smpwZoneDefaults: List<SmpwZoneDefault>? get() = store(Keys.SmpwZoneDefaultsKey).get()

    override fun updateSmpwZoneDefaults(smpwZoneDefaults: List<SmpwZoneDefault>, cacheTime: Long, timeUnit: DateTimeUnit.TimeBased): Boolean {
        store(Keys.SmpwZoneDefaultsKey).update(smpwZoneDefaults, cacheTime, timeUnit)
        return true
    }

    @OptIn(ExperimentalTime::class)
    override val smpwPairings: List<SmpwPairing>? get() = store(Keys.SmpwPairingsKey).get()

    override fun updateSmpwPairings(smpwPairings: List<SmpwPairing>, cacheTime: Long, timeUnit: DateTimeUnit.TimeBased): Boolean {
        store(Keys.SmpwPairingsKey).update(smpwPairings, cacheTime, timeUnit)
        return true
    }

    @OptIn(ExperimentalTime::class)
    override val smpwZoneSettings: List<SmpwZoneSetting>? get() = store(Keys.SmpwZoneSettingsKey).get()

    override fun updateSmpwZoneSettings(smpwZoneSettings: List<SmpwZoneSetting>, cacheTime: Long, timeUnit: DateTimeUnit.TimeBased): Boolean {
        store(Keys.SmpwZoneSettingsKey).update(smpwZoneSettings, cacheTime, timeUnit)
        return true
    }

    /**
     * Adds only the direct children of each given territory. Grandchildren are not visited, and
     * null or empty children lists add nothing.
     */
    private fun addChildren(set: MutableSet<Territory>, territories: List<Territory>) {
        territories.forEach { current ->
            current.children?.takeIf { currentChildren -> currentChildren.isNotEmpty() }?.also { currentChildren ->
                set.addAll(currentChildren)
            }
        }
    }

    /**
     * Kept outside the registry, so clearAllCache and the store helpers never touch it. It starts
     * with instantMin as its expiry and an empty list.
     */
    private val fsGroupMembersMutableState = MutableStateFlow<Pair<Instant, List<FSGroupWithMembers>>>(instantMin to emptyList())
    /**
     * Validity is checked on each read with isCacheValid on the stored instant. When that check
     * fails, the read returns null while the list stays in memory.
     */
    override val fsGroupMembers: List<FSGroupWithMembers>? get() {
        return if (isCacheValid(fsGroupMembersMutableState.value.first)) {
            fsGroupMembersMutableState.value.second
        } else null
    }

    /**
     * compareAndSet swaps only if the value is still the one read, so after a lost race the loop
     * re-reads and tries again. The expiry is recomputed on each try, and the method always
     * returns true.
     */
    override fun updateFsGroupMembers(groups: List<FSGroupWithMembers>, cacheTime: Long, timeUnit: DateTimeUnit.TimeBased): Boolean {
        // Retry until the state is swapped atomically
        while (true) {
            val current = fsGroupMembersMutableState.value
            val updated = getValidCacheInstant(cacheTime, timeUnit) to groups
            if (fsGroupMembersMutableState.compareAndSet(current, updated)) break
        }
        return true
    }

    /**
     * Clears every registry store; the fs group members state flow is not part of the registry and
     * is left as it is.
     */
    override fun clearAllCache() = registry.clearAll()

    /**
     * Clears only the per-user assignments store. Whoami keeps its assignments, and
     * currentAssignments still falls back to them.
     */
    override fun clearAssignments() = store(Keys.AssignmentsKey).clear()

    /**
     * Clears five territory stores. TerritoryRequestsKey, TerritoryUsersKey and the territories
     * inside whoami are left as they are.
     */
    override fun clearTerritories() {
        store(Keys.TerritoriesKey).clear()
        store(Keys.TerritoryRecordsKey).clear()
        store(Keys.MyTerritoriesKey).clear()
        store(Keys.MyTerritoryRequestsKey).clear()
        store(Keys.TerritoryAddressesKey).clear()
    }

    /**
     * Serves as a composite map key; as a data class, its equals and hashCode use both date and
     * lGroup.
     */
    @OptIn(ExperimentalTime::class)
    data class DateLangGroup(
        val date: LocalDate,
        val lGroup: Int
    )
}
