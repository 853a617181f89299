/*
 * Declares the app's HTTP API as a Retrofit interface of suspend functions covering sign-in and
 * tokens, field service reports, meeting schedules, public witnessing, SMPW, absences and
 * territories. Every route string is a compile-time constant, and the companion object holds the
 * shared path prefixes. Retrofit generates the implementation, sends each request and decodes the
 * response into the model classes or the small wrapper classes nested at the bottom. The interface
 * keeps no state of its own and requires no call order; any order comes from how the server treats
 * the returned tokens.
 */
package com.weldato.hourglasstime.core.network.api

import com.weldato.hourglasstime.models.APSummary
import com.weldato.hourglasstime.models.Absence
import com.weldato.hourglasstime.models.Address
import com.weldato.hourglasstime.models.Assignment
import com.weldato.hourglasstime.models.DelegateUser
import com.weldato.hourglasstime.models.EmergencyContact
import com.weldato.hourglasstime.models.Event
import com.weldato.hourglasstime.models.FSGroupWithMembers
import com.weldato.hourglasstime.models.FutureAP
import com.weldato.hourglasstime.models.HGInfoBoardOverview
import com.weldato.hourglasstime.models.HGJob
import com.weldato.hourglasstime.models.HGStripePaymentIntentRequest
import com.weldato.hourglasstime.models.HGStripePaymentIntentResponse
import com.weldato.hourglasstime.models.HGTag
import com.weldato.hourglasstime.models.HGTagLinkUnlink
import com.weldato.hourglasstime.models.HGTwoFactorChallengeResponse
import com.weldato.hourglasstime.models.Invite
import com.weldato.hourglasstime.models.InviteType
import com.weldato.hourglasstime.models.MaintenanceCompletionRequest
import com.weldato.hourglasstime.models.MeetingAttendance
import com.weldato.hourglasstime.models.MeetingAttendanceResponse
import com.weldato.hourglasstime.models.MidweekSchedule
import com.weldato.hourglasstime.models.MissingReport
import com.weldato.hourglasstime.models.Notification
import com.weldato.hourglasstime.models.OtherSchedule
import com.weldato.hourglasstime.models.PublicWitnessingAllUsers
import com.weldato.hourglasstime.models.PublicWitnessingAvailability
import com.weldato.hourglasstime.models.PublicWitnessingDefault
import com.weldato.hourglasstime.models.PublicWitnessingLocation
import com.weldato.hourglasstime.models.PublicWitnessingOverview
import com.weldato.hourglasstime.models.PublicWitnessingPreferences
import com.weldato.hourglasstime.models.PublicWitnessingSchedule
import com.weldato.hourglasstime.models.RegularPioneerSummary
import com.weldato.hourglasstime.models.Report
import com.weldato.hourglasstime.models.SmpwInvite
import com.weldato.hourglasstime.models.SmpwLocation
import com.weldato.hourglasstime.models.SmpwMy
import com.weldato.hourglasstime.models.SmpwPairing
import com.weldato.hourglasstime.models.SmpwSchedule
import com.weldato.hourglasstime.models.SmpwUser
import com.weldato.hourglasstime.models.SmpwUserAvailability
import com.weldato.hourglasstime.models.SmpwZone
import com.weldato.hourglasstime.models.SmpwZoneDefaults
import com.weldato.hourglasstime.models.SmpwZoneSetting
import com.weldato.hourglasstime.models.SmpwZoneWaitlist
import com.weldato.hourglasstime.models.Territory
import com.weldato.hourglasstime.models.TerritoryAddress
import com.weldato.hourglasstime.models.TerritoryAddressVisit
import com.weldato.hourglasstime.models.TerritoryRecord
import com.weldato.hourglasstime.models.TerritoryRequest
import com.weldato.hourglasstime.models.TerritoryShare
import com.weldato.hourglasstime.models.TerritoryShareStatus
import com.weldato.hourglasstime.models.TerritoryUser
import com.weldato.hourglasstime.models.User
import com.weldato.hourglasstime.models.UserSelfUpdate
import com.weldato.hourglasstime.models.WeekendSchedule
import com.weldato.hourglasstime.models.Whoami

import java.io.IOException
import java.time.LocalDate

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface HourglassApi {
    // Auth
    @GET("/auth/refresh/mobiletoken")
    @Throws(IOException::class)
    suspend fun refreshMobileToken(): InviteTokenResponse

    /**
     * Posts the Google nonce and ID token and returns an InviteTokenResponse, the same wrapper
     * that refreshMobileToken and getMobileToken return, so all three token sources are read
     * through its authtoken field.
     */
    @POST("auth/mobiletoken/google")
    @Throws(IOException::class)
    suspend fun googleMobileToken(@Body googleToken: GoogleToken): InviteTokenResponse

    /**
     * Takes the same GoogleToken body as googleMobileToken but declares no return type, so any
     * response body is not mapped to a model.
     */
    @POST("auth/link/google")
    @Throws(IOException::class)
    suspend fun linkGoogle(@Body googleToken: GoogleToken)

    /**
     * Exchanges an invite code for a token under the fsreport prefix rather than auth. inviteCode
     * is nullable, so the caller may send the request without a code.
     */
    @POST("fsreport/invite/mobiletoken")
    @Throws(IOException::class)
    suspend fun getMobileToken(@Body mobileTokenRequest: MobileTokenRequest): InviteTokenResponse

    @POST("fsreport/invite/{userId}")
    suspend fun getInvite(@Path("userId") userId: Int, @Body inviteRequest: InviteRequest): Invite

    /**
     * The response to the two-factor challenge is posted on a root-relative path, and no result
     * model is decoded.
     */
    @POST("/auth/2fauth/validate/ui")
    @Throws(IOException::class)
    suspend fun postTwoFactorValidate(@Body resp: HGTwoFactorChallengeResponse)


    // FSReport stuff
    @GET("fsreport/whoami")
    @Throws(IOException::class)
    suspend fun getWhoami(): Whoami

    /**
     * Uses the same path and return type as getWhoami. The only difference is the static
     * X-HG-Force-Network header, which has an effect only if something in the HTTP stack reads it.
     */
    @GET("fsreport/whoami")
    @Headers("X-HG-Force-Network: 1")
    @Throws(IOException::class)
    suspend fun getWhoamiForced(): Whoami

    /**
     * Sends the full User for the given id with PUT and returns the user as the server sends it
     * back.
     */
    @PUT("fsreport/users/{userId}")
    @Throws(IOException::class)
    suspend fun putUser(@Path("userId") userId: Int, @Body user: User): User

    @GET("fsreport/users/{userId}")
    @Throws(IOException::class)
    suspend fun getUser(@Path("userId") userId: Int): User

    /**
     * Targets users/me, so the server picks the user from the request's credentials and no id is
     * passed. Only the UserSelfUpdate fields are sent with PATCH.
     */
    @PATCH("$FS_REPORT/users/me")
    @Throws(IOException::class)
    suspend fun patchMyContactInfo(@Body selfInfo: UserSelfUpdate): UserSelfUpdate

    /**
     * Returns the UsersResponse wrapper, so callers read the list from its users property.
     */
    @GET("$FS_REPORT/users")
    @Throws(IOException::class)
    suspend fun getUsers(): UsersResponse

    /**
     * Delete needs both the owner and contact ids, create (below) uses the owner id, and update
     * uses only the contact id, even though all three share the emergencycontacts prefix.
     */
    @DELETE("$FS_REPORT/emergencycontacts/{userId}/{emergencyContactId}")
    @Throws(IOException::class)
    suspend fun deleteEmergencyContact(@Path("userId") userId: Int, @Path("emergencyContactId") emergencyContactId: Int)

    @POST("$FS_REPORT/emergencycontacts/{userId}")
    @Throws(IOException::class)
    suspend fun postEmergencyContact(@Path("userId") userId: Int, @Body emergencyContact: EmergencyContact): EmergencyContact

    @PUT("$FS_REPORT/emergencycontacts/{emergencyContactId}")
    @Throws(IOException::class)
    suspend fun putEmergencyContact(@Path("emergencyContactId") emergencyContactId: Int, @Body emergencyContact: EmergencyContact): EmergencyContact

    /**
     * Removal goes through POST to a delete subpath with the FutureAP as body. The entry to drop
     * is therefore identified by the body's content, not by a path id.
     */
    @POST("$FS_REPORT/reports/futureap/delete")
    @Throws(IOException::class)
    suspend fun deleteFutureAP(@Body futureAP: FutureAP)

    @POST("$FS_REPORT/reports/futureap")
    @Throws(IOException::class)
    suspend fun addFutureAP(@Body futureAP: FutureAP)

    @GET("$FS_REPORT/reports/{userId}")
    @Throws(IOException::class)
    suspend fun getReports(@Path("userId") id: Int): ReportsResponse

    /**
     * Reports follow a pattern also used by addresses and emergency contacts: create posts under
     * the owner's user id, and update puts under the record's own id.
     */
    @POST("$FS_REPORT/reports/{userId}")
    @Throws(IOException::class)
    suspend fun postReport(@Path("userId") userId: Int, @Body report: Report): Report

    @PUT("$FS_REPORT/reports/{reportId}")
    @Throws(IOException::class)
    suspend fun putReport(@Path("reportId") reportId: Int, @Body report: Report): Report

    /**
     * GET_ADDRESSES_PATH spells out "fsreport/addresses", the same prefix that postAddress and
     * putAddress build from FS_REPORT.
     */
    @GET(GET_ADDRESSES_PATH)
    @Throws(IOException::class)
    suspend fun getAddresses(): List<Address>

    @POST("$FS_REPORT/addresses/{userId}")
    @Throws(IOException::class)
    suspend fun postAddress(@Path("userId") userId: Int, @Body address: Address): Address

    @PUT("$FS_REPORT/addresses/{addressId}")
    @Throws(IOException::class)
    suspend fun putAddress(@Path("addressId") addressId: Int, @Body address: Address): Address
    
    /**
     * Retrofit leaves out a query parameter whose value is null. With the default lGroup the
     * request carries no lgroup at all, and lGroup = 3 appends ?lgroup=3.
     */
    @POST("$FS_REPORT/attendance")
    @Throws(IOException::class)
    suspend fun postAttendance(
        @Body att: MeetingAttendance,
        @Query(LANGUAGE_GROUP_PARAM) lGroup: Int? = null): MeetingAttendance

    /**
     * ATTENDANCE_PATH is the same string as the POST route above it. Reads and writes for a
     * language group differ only by the optional lgroup query.
     */
    @GET(ATTENDANCE_PATH)
    @Throws(IOException::class)
    suspend fun getAttendance(
        @Query(LANGUAGE_GROUP_PARAM) lGroup: Int? = null): MeetingAttendanceResponse

    /**
     * Updates an attendance record by its own id. The same optional lgroup query is appended when
     * it is non-null.
     */
    @PUT("$FS_REPORT/attendance/{attendanceId}")
    @Throws(IOException::class)
    suspend fun putAttendance(
        @Path("attendanceId") attendanceId: Int,
        @Body att: MeetingAttendance,
        @Query(LANGUAGE_GROUP_PARAM) lGroup: Int? = null): MeetingAttendance
    
    /**
     * Two overloads share this name: without arguments it reads every regular pioneer summary, and
     * with a userId it reads one user's. Both return a list.
     */
    @GET("$FS_REPORT/summary/regularpioneers")
    @Throws(IOException::class)
    suspend fun getRegularPioneerSummary(): List<RegularPioneerSummary>

    @GET("$FS_REPORT/summary/regularpioneers/{userId}")
    @Throws(IOException::class)
    suspend fun getRegularPioneerSummary(@Path("userId") userId: Int): List<RegularPioneerSummary>

    @GET("$FS_REPORT/summary/missing")
    @Throws(IOException::class)
    suspend fun getMissing(): MissingReport

    /**
     * Posts with no body and returns an HGJob. getJob reads a job by a string id under JOBS_PATH,
     * which is the same fsreport/jobs prefix.
     */
    @POST("$FS_REPORT/jobs/reminders")
    @Throws(IOException::class)
    suspend fun sendFSReminders(): HGJob

    @GET("$JOBS_PATH/{jobId}")
    @Throws(IOException::class)
    suspend fun getJob(@Path("jobId") jobId: String): HGJob

    /**
     * Both ints are inserted in plain decimal form, so month 3 yields a segment of "3", not "03".
     */
    @GET("$FS_REPORT/summary/auxpioneers/{year}/{month}")
    @Throws(IOException::class)
    suspend fun getAuxPioneerSummary(@Path("year") year: Int, @Path("month") month: Int): APSummary
    
    /**
     * Registers the push token. The body serializes as a JSON object whose single key is
     * instanceid_token, per FcmRegistrationRequest.
     */
    @POST("$FS_REPORT/push/gcm")
    suspend fun newFcmId(@Body fcmRegistration: FcmRegistrationRequest)

    @GET("$FS_REPORT/fsgroups/members")
    @Throws(IOException::class)
    suspend fun getFsGroupMembers(): List<FSGroupWithMembers>

    /**
     * Lives outside both the fsreport and scheduling prefixes. The route resolves directly under
     * the base URL's path.
     */
    @POST("payment/stripe/intent")
    @Throws(IOException::class)
    suspend fun createPaymentIntent(@Body req: HGStripePaymentIntentRequest): HGStripePaymentIntentResponse

    // Schedule Stuff
    @GET("$SCHEDULING/notifications/{from}_{to}")
    @Throws(IOException::class)
    suspend fun getNotificationStatuses(@Path("from") fromDate: LocalDate, @Path("to") toDate: LocalDate): List<Notification>

    /**
     * Sends a list of notification statuses and returns the list the server reports after the
     * update.
     */
    @PUT("$SCHEDULING/notifications/status")
    @Throws(IOException::class)
    suspend fun putNotificationStatus(@Body notifications: List<Notification>): List<Notification>

    /**
     * Two LocalDate placeholders share one path segment, joined by an underscore. With Retrofit's
     * default toString conversion this gives an ISO segment shaped yyyy-MM-dd_yyyy-MM-dd, and the
     * same applies to the notification and public witnessing range routes.
     */
    @GET("$SCHEDULING/events/{from}_{to}")
    @Throws(IOException::class)
    suspend fun getEvents(
        @Path("from") fromDate: LocalDate,
        @Path("to") toDate: LocalDate,
        @Query(LANGUAGE_GROUP_PARAM) lGroup: Int? = null): List<Event>

    @GET("$SCHEDULING/tags")
    @Throws(IOException::class)
    suspend fun getTags(): List<HGTag>

    /**
     * Posts to the same path that getTags reads. The HGTagLinkUnlink body carries the link and
     * unlink changes, and no result is decoded.
     */
    @POST("$SCHEDULING/tags")
    @Throws(IOException::class)
    suspend fun updateTags(@Body linkUnlink: HGTagLinkUnlink)

    @GET("$SCHEDULING/infoboard")
    @Throws(IOException::class)
    suspend fun getInfoBoardOverview(@Query(LANGUAGE_GROUP_PARAM) lGroup: Int? = null): HGInfoBoardOverview

    /**
     * Midweek uses mm and weekend uses wm in the path. Both take a single LocalDate and the
     * optional lgroup query.
     */
    @GET("$SCHEDULING/mm/schedule/view/{date}")
    @Throws(IOException::class)
    suspend fun getMidweekSchedule(@Path("date") date: LocalDate,
                                   @Query(LANGUAGE_GROUP_PARAM) lGroup: Int? = null): MidweekSchedule

    @GET("$SCHEDULING/wm/schedule/view/{date}")
    @Throws(IOException::class)
    suspend fun getWeekendSchedule(@Path("date") date: LocalDate,
                                   @Query(LANGUAGE_GROUP_PARAM) lGroup: Int? = null): WeekendSchedule

    /**
     * Unlike the range routes above, the field service and cleaning views take their range as
     * fromDate and toDate query parameters.
     */
    @GET("$SCHEDULING/other/view/fm")
    @Throws(IOException::class)
    suspend fun getFieldServiceSchedule(@Query("fromDate") fromDate: LocalDate, @Query("toDate") toDate: LocalDate): List<OtherSchedule>

    @GET("$SCHEDULING/other/view/clean")
    @Throws(IOException::class)
    suspend fun getCleaningSchedules(@Query("fromDate") fromDate: LocalDate, @Query("toDate") toDate: LocalDate): List<OtherSchedule>

    @GET("$SCHEDULING/assignments/{userId}")
    @Throws(IOException::class)
    suspend fun getAssignments(@Path("userId") userId: Int) : List<Assignment>

    /**
     * Posts a MaintenanceCompletionRequest for one assignment id and decodes no result.
     */
    @POST("$SCHEDULING/maintenance/assignments/complete/{assignmentId}")
    @Throws(IOException::class)
    suspend fun completeMaintenanceAssignment(
        @Path("assignmentId") assignmentId: Int,
        @Body completionRequest: MaintenanceCompletionRequest
    )

    // Public Witnessing
    @GET("$PUBLIC_WITNESSING_PATH/locations")
    @Throws(IOException::class)
    suspend fun getLocations(): List<PublicWitnessingLocation>

    /**
     * Reads the public witnessing schedule for an underscore-joined date range across all
     * locations.
     */
    @GET("$PUBLIC_WITNESSING_PATH/schedule/{from}_{to}")
    @Throws(IOException::class)
    suspend fun getSchedule(@Path("from") fromDate: LocalDate, @Path("to") toDate: LocalDate): List<PublicWitnessingSchedule>

    /**
     * Puts to the schedule path with no id, so the PublicWitnessingSchedule body alone identifies
     * what is stored. The server's copy comes back.
     */
    @PUT(PUBLIC_WITNESSING_SCHEDULE_PATH)
    @Throws(IOException::class)
    suspend fun setPublicWitnessingSchedule(@Body schedule: PublicWitnessingSchedule): PublicWitnessingSchedule

    /**
     * Nested under PUBLIC_WITNESSING_SCHEDULE_PATH, so the full path reads
     * scheduling/pw/schedule/location/{id}/{from}_{to}.
     */
    @GET("$PUBLIC_WITNESSING_SCHEDULE_PATH/location/{locationId}/{from}_{to}")
    @Throws(IOException::class)
    suspend fun getScheduleAtLocation(
        @Path("locationId") locationId: Int,
        @Path("from") fromDate: LocalDate, @Path("to") toDate: LocalDate): List<PublicWitnessingSchedule>

    @GET("$PUBLIC_WITNESSING_PATH/users/all")
    @Throws(IOException::class)
    suspend fun getPublicWitnessingAllUsers(): PublicWitnessingAllUsers

    @GET("$PUBLIC_WITNESSING_PATH/availabilities/my")
    @Throws(IOException::class)
    suspend fun getPublicWitnessingMyAvailability(): List<PublicWitnessingAvailability>

    @GET("$PUBLIC_WITNESSING_PATH/defaults")
    @Throws(IOException::class)
    suspend fun getPublicWitnessingDefaults(): List<PublicWitnessingDefault>

    /**
     * Sends the caller's availabilities as one list and returns the list as the server now holds
     * it.
     */
    @PUT("$PUBLIC_WITNESSING_PATH/availabilities/my")
    @Throws(IOException::class)
    suspend fun putPublicWitnessingMyAvailability(
        @Body availability: List<PublicWitnessingAvailability>
    ): List<PublicWitnessingAvailability>

    @GET("$PUBLIC_WITNESSING_PATH/preferences/my")
    @Throws(IOException::class)
    suspend fun getPublicWitnessingMyPreferences(): PublicWitnessingPreferences

    /**
     * Reads and writes of the caller's preferences share the preferences/my path and differ only
     * by HTTP method.
     */
    @PUT("$PUBLIC_WITNESSING_PATH/preferences/my")
    @Throws(IOException::class)
    suspend fun putPublicWitnessingMyPreferences(
        @Body prefs: PublicWitnessingPreferences
    ): PublicWitnessingPreferences

    /**
     * Reads the per-range overview; the range uses the same underscore-joined date segment as
     * getSchedule.
     */
    @GET("$PUBLIC_WITNESSING_PATH/schedule/overview/{from}_{to}")
    @Throws(IOException::class)
    suspend fun getOverview(@Path("from") fromDate: LocalDate, @Path("to") toDate: LocalDate): List<PublicWitnessingOverview>

    // Invites
    @POST("$SMPW/invite")
    @Throws(IOException::class)
    suspend fun respondToSmpwInvite(@Body invite: SmpwInvite)

    // Absence
    @GET(ABSENCE_PATH)
    @Throws(IOException::class)
    suspend fun getAbsences() : List<Absence>

    /**
     * Shares ABSENCE_PATH with getAbsences; the server returns the created Absence.
     */
    @POST(ABSENCE_PATH)
    @Throws(IOException::class)
    suspend fun postAbsence(@Body absence: Absence) : Absence

    @PUT("$ABSENCE_PATH/{absenceId}")
    @Throws(IOException::class)
    suspend fun putAbsence(@Path("absenceId") absenceId: Int, @Body absence: Absence): Absence

    /**
     * Deletes by absence id and decodes no result.
     */
    @DELETE("$ABSENCE_PATH/{absenceId}")
    @Throws(IOException::class)
    suspend fun deleteAbsence(@Path("absenceId") absenceId: Int)

    /**
     * SMPW absences share this path for reads and bulk writes. Writes go through
     * SmpwAbsencesBulkRequest with separate add and delete lists.
     */
    @GET("$ABSENCE_PATH/smpw")
    @Throws(IOException::class)
    suspend fun getSmpwAbsences(): List<Absence>

    @PUT("$ABSENCE_PATH/smpw")
    @Throws(IOException::class)
    suspend fun putSmpwAbsences(@Body request: SmpwAbsencesBulkRequest)

    // SMPW
    @GET("$SMPW/my")
    @Throws(IOException::class)
    suspend fun getSmpwMy(): SmpwMy

    @GET("$SMPW/zones")
    @Throws(IOException::class)
    suspend fun getSmpwZone(): SmpwZone

    @GET("$SMPW/locations")
    @Throws(IOException::class)
    suspend fun getSmpwLocations(): List<SmpwLocation>

    @GET("$SMPW/zones/defaults")
    @Throws(IOException::class)
    suspend fun getSmpwZoneDefaults(): List<SmpwZoneDefaults>

    @GET("$SMPW/settings")
    @Throws(IOException::class)
    suspend fun getSmpwZoneSettings(): List<SmpwZoneSetting>

    @GET("$SMPW/pairings")
    @Throws(IOException::class)
    suspend fun getSmpwPairings(): List<SmpwPairing>

    @GET("$SMPW/users")
    @Throws(IOException::class)
    suspend fun getSmpwUsers(): List<SmpwUser>

    /**
     * Applies adds and deletes of SMPW availabilities in one PUT and decodes no result.
     */
    @PUT("$SMPW/availabilities")
    @Throws(IOException::class)
    suspend fun putSmpwUserAvailabilities(@Body request: SmpwUserAvailabilitiesBulkRequest)

    /**
     * from and to are plain Strings, so the caller must format them as the server expects. The
     * location id goes in a query named locID.
     */
    @GET("$SMPW/schedules/loc")
    @Throws(IOException::class)
    suspend fun getSmpwLocationSchedules(@Query("locID") locationId: Int, @Query("from") from: String, @Query("to") to: String): List<SmpwSchedule>

    /**
     * Sends the full list of schedules in one PUT and decodes no result.
     */
    @PUT("$SMPW/schedules")
    @Throws(IOException::class)
    suspend fun setSmpwSchedules(@Body schedules: List<SmpwSchedule>)

    @PUT("$SMPW/users")
    @Throws(IOException::class)
    suspend fun putSmpwUsers(@Body user: SmpwUser): SmpwUser

    /**
     * Applies waitlist adds and deletes together and returns the resulting waitlist entries.
     */
    @PUT("$SMPW/waitlist")
    @Throws(IOException::class)
    suspend fun putSmpwWaitlist(@Body request: SmpwWaitlistBulkRequest): List<SmpwZoneWaitlist>


    // Territory
    @GET(TERRITORY_PATH)
    @Throws(IOException::class)
    suspend fun getTerritories(): List<Territory>

    @GET("$TERRITORY_PATH/{territoryId}")
    @Throws(IOException::class)
    suspend fun getTerritory(@Path("territoryId") territoryId: Int): Territory

    @GET("$TERRITORY_PATH/my/territories")
    @Throws(IOException::class)
    suspend fun getMyTerritories(): List<TerritoryUser>

    @GET("$TERRITORY_PATH/requests")
    @Throws(IOException::class)
    suspend fun getTerritoryRequests(): List<TerritoryRequest>

    @GET("$TERRITORY_PATH/my/request")
    @Throws(IOException::class)
    suspend fun getMyTerritoryRequests(): List<TerritoryRequest>

    @DELETE("$TERRITORY_PATH/my/request/{requestId}")
    @Throws(IOException::class)
    suspend fun deleteTerritoryRequest(@Path("requestId") requestId: Int)

    @POST("$TERRITORY_PATH/my/request")
    @Throws(IOException::class)
    suspend fun postTerritoryRequest(@Body request: TerritoryRequest): TerritoryRequest

    /**
     * Checking out returns a TerritoryRecord. returnTerritory below uses PUT on my/return and
     * decodes nothing.
     */
    @POST("$TERRITORY_PATH/my/checkout/{territoryId}")
    @Throws(IOException::class)
    suspend fun territoryCheckOut(@Path("territoryId") territoryId: Int): TerritoryRecord

    /**
     * Built with + rather than a string template; the result is still a compile-time constant, as
     * annotation arguments require.
     */
    @DELETE(TERRITORY_ADDRESS_VISITS_PATH + "/{visitId}")
    @Throws(IOException::class)
    suspend fun deleteTerritoryAddressVisit(@Path("visitId") visitId: Int)

    @PUT("$TERRITORY_PATH/my/return/{territoryId}")
    @Throws(IOException::class)
    suspend fun returnTerritory(@Path("territoryId") territoryId: Int)

    @POST(TERRITORY_ADDRESS_VISITS_PATH)
    @Throws(IOException::class)
    suspend fun postTerritoryAddressVisit(@Body visit: TerritoryAddressVisit): TerritoryAddressVisit

    @PUT(TERRITORY_ADDRESS_VISITS_PATH)
    @Throws(IOException::class)
    suspend fun putTerritoryAddressVisit(@Body visit: TerritoryAddressVisit): TerritoryAddressVisit

    @GET("$TERRITORY_PATH/addresses/{territoryId}")
    @Throws(IOException::class)
    suspend fun getTerritoryAddresses(@Path("territoryId") territoryId: Int): List<TerritoryAddress>

    @POST("$TERRITORY_PATH/sharing")
    @Throws(IOException::class)
    suspend fun addTerritoryShare(@Body share: TerritoryShare): TerritoryShare

    @PUT("$TERRITORY_PATH/records")
    @Throws(IOException::class)
    suspend fun putTerritoryRecord(@Body record: TerritoryRecord): TerritoryRecord

    @DELETE("$TERRITORY_PATH/records/{recordId}")
    @Throws(IOException::class)
    suspend fun deleteTerritoryRecord(@Path("recordId") recordId: Int)

    /**
     * The Boolean is sent as true or false in latest_only on every call.
     */
    @GET("$TERRITORY_PATH/records")
    @Throws(IOException::class)
    suspend fun getTerritoryRecords(@Query("latest_only") onlyLatest: Boolean): List<TerritoryRecord>

    /**
     * A null addressQuery or tagIds is left out of the URL. Each tag id repeats the parameter, so
     * [4, 7] becomes tagIds=4&tagIds=7, and dnc is always sent.
     */
    @GET("$TERRITORY_PATH/addresses/search")
    @Throws(IOException::class)
    suspend fun searchTerritoryAddresses(
        @Query("address") addressQuery: String?,
        @Query("tagIds") tagIds: List<Int>?,
        @Query("dnc") dnc: Boolean
    ): List<TerritoryAddress>

    /**
     * The route keeps its trailing slash, so the PUT goes to addresses/ with the address in the
     * body, while deletes go to addresses/{addressId}.
     */
    @PUT("$TERRITORY_PATH/addresses/")
    @Throws(IOException::class)
    suspend fun setTerritoryAddress(@Body address: TerritoryAddress): TerritoryAddress

    @DELETE("$TERRITORY_PATH/addresses/{addressId}")
    @Throws(IOException::class)
    suspend fun deleteTerritoryAddress(@Path("addressId") addressId: Int)


    @DELETE("$TERRITORY_PATH/sharing/{sharingId}")
    @Throws(IOException::class)
    suspend fun deleteTerritoryShare(@Path("sharingId") sharingId: Int)

    /**
     * Share returns are created with POST to sharing/return, but deleted under sharing/status with
     * both the territory and status ids.
     */
    @POST("$TERRITORY_PATH/sharing/return")
    @Throws(IOException::class)
    suspend fun postTerritoryShareReturn(@Body status: TerritoryShareStatus): TerritoryShareStatus

    @DELETE("$TERRITORY_PATH/sharing/status/{territoryId}/{shareStatusId}")
    @Throws(IOException::class)
    suspend fun deleteTerritoryShareReturn(
        @Path("territoryId") territoryId: Int,
        @Path("shareStatusId") shareStatusId: Int
    )

    /**
     * Returns the TerritoryUsers wrapper declared just below; callers read its users list of
     * DelegateUser.
     */
    @GET("$TERRITORY_PATH/sharing/users")
    @Throws(IOException::class)
    suspend fun getTerritoryUsers(): TerritoryUsers

    @Serializable
    data class TerritoryUsers(
        val users: List<DelegateUser>
    )

    /**
     * Holds the path pieces as const val because Retrofit annotation arguments must be
     * compile-time constants.
     */
    companion object {
        const val FS_REPORT = "fsreport"
        const val GET_ADDRESSES_PATH = "fsreport/addresses"
        const val ATTENDANCE_PATH = "fsreport/attendance"
        const val JOBS_PATH = "fsreport/jobs"
        const val FUTURE_AP_PATH = "fsreport/reports/futureap"

        const val SCHEDULING = "scheduling"
        const val PUBLIC_WITNESSING_PATH = "scheduling/pw"
        const val PUBLIC_WITNESSING_SCHEDULE_PATH = "$PUBLIC_WITNESSING_PATH/schedule"
        /**
         * Private to the companion, yet the annotations in this interface still use it. Other code
         * reaches SMPW routes through the public API_* constants.
         */
        private const val SMPW = "smpw"
        const val TERRITORY_PATH = "scheduling/territory"
        const val ABSENCE_PATH = "scheduling/absence"

        const val TERRITORY_ADDRESS_VISITS_PATH = "$TERRITORY_PATH/addresses/visits"

        const val LANGUAGE_GROUP_PARAM = "lgroup"
        /**
         * These constants spell out the same strings as the matching annotation routes above.
         * Changing a route in one place leaves the two different unless both are edited.
         */
        const val API_GET_WHOAMI = "$FS_REPORT/whoami"
        const val API_GET_SMPW_MY = "$SMPW/my"
        const val API_GET_SMPW_ZONES = "$SMPW/zones"
        const val API_GET_SMPW_LOCATIONS = "$SMPW/locations"
        const val API_GET_SMPW_ZONES_DEFAULTS = "$SMPW/zones/defaults"
        const val API_GET_SMPW_ZONE_SETTINGS = "$SMPW/settings"
        const val API_GET_SMPW_PAIRINGS = "$SMPW/pairings"
        const val API_GET_SMPW_USERS = "$SMPW/users"
        /**
         * Resolves to scheduling/absence/smpw, the same path that getSmpwAbsences and
         * putSmpwAbsences build. The GET and PUT constants hold the same string.
         */
        const val API_GET_SMPW_ABSENCE = "$ABSENCE_PATH/$SMPW"
        const val API_GET_SMPW_LOCATION_SCHEDULES = "$SMPW/schedules/loc"
        const val API_PUT_SMPW_SCHEDULES = "$SMPW/schedules"
        const val API_PUT_SMPW_WAITLIST = "$SMPW/waitlist"
        const val API_PUT_SMPW_USERS = "$SMPW/users"
        const val API_PUT_SMPW_AVAILABILITY = "$SMPW/availabilities"
        const val API_PUT_SMPW_ABSENCE = "$ABSENCE_PATH/$SMPW"
        const val API_RESPOND_SMPW_INVITE = "$SMPW/invite"
    }

    /**
     * Body of googleMobileToken and linkGoogle; both fields are required and non-null.
     */
    @Serializable
    data class GoogleToken(
        val nonce: String,
        val idToken: String
    )

    @Serializable
    data class UsersResponse(
        val users: List<User>
    )

    /**
     * inviteCode is nullable, so this request can be built without a code.
     */
    @Serializable
    data class MobileTokenRequest(
        val inviteCode: String?
    )

    /**
     * Body of getInvite; inviteType may be null.
     */
    @Serializable
    data class InviteRequest(
        val inviteType: InviteType?
    )

    /**
     * Shared token response; the single property name authtoken must match the server's JSON key.
     */
    @Serializable
    data class InviteTokenResponse(
        val authtoken: String
    )

    @Serializable
    data class FcmRegistrationRequest(
        @SerialName("instanceid_token")
        val token: String
    )

    /**
     * Wrapper that getReports decodes; callers read the list from reports.
     */
    @Serializable
    data class ReportsResponse(
        val reports: List<Report>
    )

    /**
     * Same shape as the availability and waitlist requests below: to_add and to_del lists sent
     * together, so one call both adds and removes entries.
     */
    @Serializable
    data class SmpwAbsencesBulkRequest(
        @SerialName("to_add") val toAdd: List<Absence>,
        @SerialName("to_del") val toDel: List<Absence>
    )

    @Serializable
    data class SmpwUserAvailabilitiesBulkRequest(
        @SerialName("to_add") val toAdd: List<SmpwUserAvailability>,
        @SerialName("to_del") val toDel: List<SmpwUserAvailability>
    )

    @Serializable
    data class SmpwWaitlistBulkRequest(
        @SerialName("to_add") val toAdd: List<SmpwZoneWaitlist>,
        @SerialName("to_del") val toDel: List<SmpwZoneWaitlist>
    )
}
