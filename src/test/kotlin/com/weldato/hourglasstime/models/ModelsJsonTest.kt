/*
 * Decodes sample back-end JSON with jsonSerializerLenient and checks the values that models and
 * SessionData derive from it: permissions, formats, dates, report hours and sort order. A Koin
 * container is started before each test and stopped after it. It provides a SecureRepository that
 * never has a key, because decoding users goes through SecureSerializer, which looks that
 * repository up. The congregation and user strings are shared fixtures; the whoami test embeds
 * both in a larger document.
 */
package com.weldato.hourglasstime.models

import com.weldato.hourglasstime.core.CoroutineDispatcherProvider
import com.weldato.hourglasstime.repository.SecureRepository
import com.weldato.hourglasstime.ui.utils.jsonSerializerLenient
import java.security.Key
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneOffset
import java.time.ZonedDateTime
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * The JSON the back end sends for whoami, a user and reports, read through the app's own Json
 * configuration.
 */
class ModelsJsonTest {
    /**
     * Runs before each test; Koin refuses to start while another container is running, so this
     * relies on tearDown having stopped the previous one.
     */
    @Before
    fun setUp() {
        // Users are read by SecureSerializer, which takes the E2E key from the SecureRepository.
        startKoin {
            modules(module {
                single { CoroutineDispatcherProvider() }
                single<SecureRepository> {
                    object : SecureRepository {
                        /**
                         * The key stays null for the whole test and updates are ignored, so no
                         * test here depends on encryption.
                         */
                        override val e2eKeyAsFlow = MutableStateFlow<Key?>(null)
                        override val e2eKeyValue: Key? = null
                        override fun updateE2eKey(e2eKey: Key) = Unit
                        override fun updateNameFormat(nameFormat: NameFormat) = Unit
                    }
                }
            })
        }
    }

    @After
    fun tearDown() {
        // Without this, the next test's startKoin would fail because a container is already
        // running.
        stopKoin()
    }

    /**
     * Its datefmt and lastreminder values are what the session's date formatter and reminder
     * timestamp are checked against.
     */
    private val congregation = """{"id": 1, "guid": null, "name": "Riverside", "number": 12345,
        "locale": {"id": 1, "code": "en", "name": "English", "symbol": "E"},
        "country": {"id": 1, "code": "DE", "name": "Germany", "datefmt": "dd.MM.yyyy", "namefmt": "last", "addrfmt": "sp", "paper_size": "a4"},
        "timezone": {"id": 1, "name": "Europe/Berlin", "offset": "+01:00", "countrycode": "DE"},
        "lastreminder": "2025-05-30T18:00:00Z", "e2ekey": null, "wmdow": 7, "wmtime": "10:00", "mmdow": 4, "mmtime": "19:00",
        "wmdow_future": null, "wmtime_future": null, "mmdow_future": null, "mmtime_future": null, "future_start_date": null,
        "unmanaged": false}"""

    /**
     * Its birth, baptism, firstMonth, status and appointment fields feed the date and privilege
     * checks in userCarriesDatesAndPrivileges.
     */
    private val user = """{"id": 1, "uuid": "6f1d2c3e-0000-4000-8000-000000000001", "firstName": "John", "lastName": "Smith",
        "middleName": null, "suffix": null, "descriptor": null, "email": "john.smith@example.org", "gender": "Male",
        "appointment": "Elder", "status": "RegularPioneer", "birth": "1970-03-14", "baptism": "1988-07-02",
        "firstMonth": "2010-01", "groupId": 1, "rpQuota": 600, "isGoogleAuth": true, "lastMobileToken": "x"}"""

    @Test
    fun whoamiGivesTheSessionItsPermissionsCongregationAndFormats() {
        val whoami = jsonSerializerLenient.decodeFromString<Whoami>(
            """{"user": $user, "congregation": $congregation,
            "permissions": ["ViewUsers", "UpdateReports", "ApproveEverything"],
            "delegate_for": [{"id": 4, "firstName": "Sarah", "lastName": "Davis", "middleName": null, "suffix": null, "descriptor": null}],
            "language_groups": [{"id": 2, "guid": null, "name": "Riverside Spanish", "number": 12346,
                "locale": {"id": 2, "code": "es", "name": "Spanish", "symbol": "S"},
                "country": {"id": 1, "code": "DE", "name": "Germany", "datefmt": "dd.MM.yyyy", "namefmt": "last", "addrfmt": "sp", "paper_size": "a4"},
                "timezone": {"id": 1, "name": "Europe/Berlin", "offset": "+01:00", "countrycode": "DE"},
                "lastreminder": null, "e2ekey": null, "wmdow": 6, "wmtime": "16:00", "mmdow": 3, "mmtime": "19:30",
                "wmdow_future": null, "wmtime_future": null, "mmdow_future": null, "mmtime_future": null, "future_start_date": null,
                "unmanaged": false}],
            "settings": {"publicWitnessing": {"openScheduling": true, "everyoneScheduleAnyone": false, "havePrivilege": true},
                "territory": {"allowRequests": true, "checkoutDisplayCount": 5, "maxTerritoriesRequest": 2,
                    "defaultCheckoutTag": [{"id": -2, "name": "", "category": "Territory", "color": null, "allow_multi": true, "global": true},
                        {"id": 5, "name": "Rural", "category": "Territory", "color": "success", "allow_multi": true, "global": false}]},
                "infoBoardUrl": null, "groupsByLabel": false, "disableWTReader": false},
            "smpw_root_zone": null}"""
        )

        // A permission this app doesn't know yet is read as Unknown instead of failing the whoami.
        assertEquals(listOf(PermissionType.ViewUsers, PermissionType.UpdateReports, PermissionType.Unknown), whoami.permissions)
        // The empty list stands for the congregation's users, which allowedUsers falls back from.
        val session = SessionData(whoami, whoami.user, emptyList())
        // The ViewUsers permission is what separates this session from the publisher session
        // below, where both checks turn false.
        assertTrue(session.canViewUsers)
        assertTrue(session.showPublishers)
        assertFalse(session.showSmpw)
        assertFalse(session.isUnmanagedCongregation())
        assertEquals("Riverside", session.congregation.name)
        // The country's datefmt pattern puts the day and month as two digits before a four-digit
        // year, separated by dots.
        assertEquals("14.03.2025", session.dateTimeFormatter.format(LocalDate.of(2025, 3, 14)))
        // The lastreminder string, which ends in Z, is read as a zoned time in UTC.
        assertEquals(ZonedDateTime.of(2025, 5, 30, 18, 0, 0, 0, ZoneOffset.UTC), session.fsRemindersLastSent)
        // The lookup finds the language group with id 2; id 1, the congregation's own, is not
        // among language_groups and gives null.
        assertEquals("Riverside Spanish", session.forLanguageGroup(2)?.name)
        assertNull(session.forLanguageGroup(1))
        // Without the congregation's users, the user and those they report for can be opened.
        assertEquals(listOf(1, 4), session.allowedUsers.map { it.id })
        // Each default tag becomes an either: the entry with id -2 comes out on the right as the
        // pseudo tag All, while the ordinary tag with id 5 stays on the left as a real tag.
        val checkoutTags = whoami.settings.territory.defaultCheckoutTag!!.map { it.asEither }
        assertEquals(HGPseudoTag.All, checkoutTags[0]?.rightOrNull)
        assertEquals("Rural", checkoutTags[1]?.leftOrNull?.name)

        // Only the permissions differ from the first session, so any change in the checks below
        // comes from losing ViewUsers.
        val publisher = SessionData(whoami.copy(permissions = listOf(PermissionType.ViewSchedules)), whoami.user, emptyList())
        assertFalse(publisher.canViewUsers)
        assertFalse(publisher.showPublishers)
    }

    @Test
    fun userCarriesDatesAndPrivileges() {
        // The user is decoded on its own, without a congregation around it.
        val read = jsonSerializerLenient.decodeFromString<User>(user)

        // The birth and baptism strings become LocalDate values, and firstMonth becomes a
        // YearMonth.
        assertEquals(LocalDate.of(1970, 3, 14), read.birthDate)
        assertEquals(LocalDate.of(1988, 7, 2), read.baptismDate)
        assertEquals(YearMonth.of(2010, 1), read.firstMonthYearDate)
        assertEquals(Appointment.Elder, read.appointment)
        assertEquals(Gender.Male, read.gender)
        assertTrue(read.isRegularPioneer)
        assertTrue(read.isBaptized)
        // displayName puts the last name first with a comma; initials take the first letter of the
        // first name, then of the last name.
        assertEquals("Smith, John", read.displayName)
        assertEquals("JS", read.initials)
    }

    @Test
    fun reportsCarryTheirPioneerServiceAndDates() {
        val reports = jsonSerializerLenient.decodeFromString<List<Report>>(
            """[{"id": 7, "user": {"id": 3}, "year": 2025, "month": 1, "placements": null, "minutes": 125, "videoshowings": null,
                "returnvisits": 2, "studies": 1, "credithours": null, "remarks": "", "pioneer": "Regular",
                "reported_at": "2025-02-02T09:30:00Z", "submitted_month": "2025-02", "reported_by": 3},
            {"id": 8, "user": {"id": 4}, "year": 2025, "month": 2, "placements": null, "minutes": 45, "videoshowings": null,
                "returnvisits": null, "studies": null, "credithours": null, "remarks": null, "pioneer": "Substitute",
                "reported_at": null, "submitted_month": null, "reported_by": null},
            {"id": 9, "user": {"id": 5}, "year": 2025, "month": 3, "placements": null, "minutes": null, "videoshowings": null,
                "returnvisits": null, "studies": 1, "credithours": null, "remarks": null, "pioneer": null,
                "reported_at": null, "submitted_month": null, "reported_by": null}]"""
        )
        // The destructuring follows the array order: the Regular report, the one with an unknown
        // service, and the one without a service.
        val (regular, unknownService, publisher) = reports

        assertEquals(Pioneer.Regular, regular.pioneer)
        assertEquals(UserId(3), regular.user)
        assertEquals(YearMonth.of(2025, 1), regular.yearMonth)
        assertEquals(ZonedDateTime.of(2025, 2, 2, 9, 30, 0, 0, ZoneOffset.UTC), regular.reportedAtUtc)
        // This report has reported_at and submitted_month set; the second one, with both null, is
        // not submitted.
        assertTrue(regular.isSubmitted)
        // 125 minutes come out as 2 whole hours.
        assertEquals(2, regular.hours)
        assertTrue(regular.showHours)

        // A service name the app doesn't know is kept as Unknown; minutes under an hour stay minutes.
        assertEquals(Pioneer.Unknown, unknownService.pioneer)
        assertFalse(unknownService.isSubmitted)
        // 45 minutes is less than an hour, so the report counts in minutes.
        assertTrue(unknownService.isReportInMinutes)

        assertNull(publisher.pioneer)
        assertFalse(publisher.showHours)
    }

    @Test
    fun territoryRequestsSortByDateWithUndatedOnesFirst() {
        val requests = jsonSerializerLenient.decodeFromString<List<TerritoryRequest>>(
            """[{"id": 1, "userId": 4, "requested": "2025-05-28", "notes": ""}, {"id": 2, "userId": 5, "notes": ""},
                {"id": 3, "userId": 6, "requested": "2025-05-01", "notes": ""}]"""
        )

        // The natural order puts the request without a requested date first (id 2), then the
        // remaining requests by ascending date: id 3, then id 1.
        assertEquals(listOf(2, 3, 1), requests.sorted().map { it.id })
    }
}
