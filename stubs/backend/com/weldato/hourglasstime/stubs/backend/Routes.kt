// Stand-in for the app's back end: the routing table, one line (or a few) per HourglassApi
// endpoint. Paths are as the app sends them: under /api/v0.2/ unless they start at the host root.
// Every route needs a valid bearer token except the two sign-in exchanges marked open.
package com.weldato.hourglasstime.stubs.backend

import kotlinx.serialization.json.JsonObject
import java.time.YearMonth

fun StubBackend.routeTable(): List<Route> {
    val table = mutableListOf<Route>()
    fun api(method: String, path: String, open: Boolean = false, h: Call.() -> Any?) { table += Route(method, "${StubBackend.API}/$path", open, h) }
    fun root(method: String, path: String, h: Call.() -> Any?) { table += Route(method, path, false, h) }
    val b = this

    // ---- auth
    root("GET", "/auth/refresh/mobiletoken") { obj("authtoken" to b.issueToken(meId)) }
    api("POST", "auth/mobiletoken/google", open = true) {
        val (email, claims) = googleEmail()
        val user = userByEmail(email) ?: fail(404, "no account for $email")
        tokenAnswer(linkGoogle(user, email, claims))
    }
    api("POST", "auth/link/google") {
        val (email, claims) = googleEmail()
        userByEmail(email)?.let { if (it.int("id") != meId) fail(409, "$email belongs to another user") }
        linkGoogle(me, email, claims); null
    }
    api("POST", "fsreport/invite/mobiletoken", open = true) {
        val code = obj.str("inviteCode") ?: fail(400, "inviteCode missing")
        val invite = b["invites"].firstOrNull { it.str("token") == code } ?: fail(404, "unknown invite code")
        tokenAnswer(b.need("users", invite.int("userId")))
    }
    api("POST", "fsreport/invite/{userId}") {
        val user = forUser(pi("userId"), "SendInvitation")
        val type = obj.str("inviteType")
        if (type == "Email" && user.str("email") == null) fail(400, "user has no email address")
        val token = randomHex(16)
        b.save("invites", obj("id" to 0, "userId" to user["id"], "token" to token, "inviteType" to type,
            "url" to "https://app.service-reports.example/invite/accept/$token", "created" to nowText()))
            .let { obj("url" to it["url"]) }
    }
    root("POST", "/auth/2fauth/validate/ui") {
        val challenge = b["twoFactor"].firstOrNull { it.str("token") == obj.str("token") } ?: fail(404, "unknown challenge")
        if (challenge.int("userId") != meId) fail(403, "not your challenge")
        if (challenge.str("expires")?.let(::instant)?.isBefore(java.time.Instant.now()) == true) fail(410, "challenge expired")
        if (challenge.str("code") != obj.str("code")) fail(422, "wrong code")
        b.update("twoFactor", challenge.int("id"), mapOf("approved" to true)); null
    }

    // ---- users, contacts, addresses
    api("GET", "fsreport/whoami") { whoami() }
    api("GET", "fsreport/users") { allow("ViewUsers", "ViewUsersMinimal"); obj("users" to congUsers().map(b::userOut)) }
    api("PATCH", "fsreport/users/me") {
        val changes = obj.obj("user")?.filterKeys { it in SELF_FIELDS }.orEmpty()
        val address = obj.obj("address")?.let { a ->
            b.save("addresses", a.with("id" to (me.int("addressId") ?: 0)))
        }
        val user = b.update("users", meId, changes + listOfNotNull(address?.let { "addressId" to it["id"] }))
        obj("user" to b.userOut(user), "address" to address)
    }
    api("GET", "fsreport/users/{userId}") { b.userOut(forUser(pi("userId"), "ViewUsers", "ViewUsersMinimal")) }
    api("PUT", "fsreport/users/{userId}") {
        val user = forUser(pi("userId"), "UpdateUsers")
        if (obj.int("id") != pi("userId")) fail(400, "id does not match the path")
        b.userOut(b.save("users", JsonObject(user + obj.filterKeys { it !in setOf("uuid", "congregationId", "tags") })))
    }
    api("POST", "fsreport/emergencycontacts/{userId}") {
        val user = forUser(pi("userId"), "UpdateEmergencyContactsAll", "UpdateEmergencyContactsGroup")
        val contact = obj.with("id" to (b["users"].flatMap { it.arr("emergencyContacts") }.maxOfOrNull { it.int("id") ?: 0 } ?: 0) + 1)
        b.update("users", user.int("id"), mapOf("emergencyContacts" to user.arr("emergencyContacts") + contact))
        contact
    }
    api("PUT", "fsreport/emergencycontacts/{emergencyContactId}") {
        val id = pi("emergencyContactId")
        val owner = b["users"].firstOrNull { u -> u.arr("emergencyContacts").any { it.int("id") == id } } ?: fail(404, "no contact $id")
        forUser(owner.int("id"), "UpdateEmergencyContactsAll", "UpdateEmergencyContactsGroup")
        val contact = obj.with("id" to id)
        b.update("users", owner.int("id"), mapOf("emergencyContacts" to owner.arr("emergencyContacts").map { if (it.int("id") == id) contact else it }))
        contact
    }
    api("DELETE", "fsreport/emergencycontacts/{userId}/{emergencyContactId}") {
        val user = forUser(pi("userId"), "UpdateEmergencyContactsAll", "UpdateEmergencyContactsGroup")
        val rest = user.arr("emergencyContacts").filter { it.int("id") != pi("emergencyContactId") }
        if (rest.size == user.arr("emergencyContacts").size) fail(404, "no such contact")
        b.update("users", user.int("id"), mapOf("emergencyContacts" to rest)); null
    }
    api("GET", "fsreport/addresses") {
        val ids = congUsers().mapNotNull { it.int("addressId") }.toSet()
        b["addresses"].filter { it.int("id") in ids }
    }
    api("POST", "fsreport/addresses/{userId}") {
        val user = forUser(pi("userId"), "UpdateAddresses", "UpdateAddressesGroup")
        b.save("addresses", obj.with("id" to 0)).also { b.update("users", user.int("id"), mapOf("addressId" to it["id"])) }
    }
    api("PUT", "fsreport/addresses/{addressId}") {
        val id = pi("addressId")
        b.need("addresses", id)
        forUser(congUsers().firstOrNull { it.int("addressId") == id }?.int("id") ?: fail(404, "address $id is nobody's"), "UpdateAddresses", "UpdateAddressesGroup")
        b.save("addresses", obj.with("id" to id))
    }
    api("POST", "fsreport/push/gcm") {
        val token = obj.str("instanceid_token")?.takeIf { it.isNotBlank() } ?: fail(400, "instanceid_token missing")
        b.update("users", meId, mapOf("_fcm" to token)); null
    }
    api("GET", "fsreport/fsgroups/members") {
        b["fsGroups"].map { g -> g.with("members" to congUsers().filter { it.int("groupId") == g.int("id") }.map(::delegate)) }
    }

    // ---- reports and summaries
    api("POST", "fsreport/reports/futureap/delete") {
        forUser(obj.int("user_id"), "UpdateReports")
        if (!b["futureAPs"].removeIf { it.int("user_id") == obj.int("user_id") && it.yearMonth() == obj.yearMonth() }) fail(404, "no such future AP"); null
    }
    api("POST", "fsreport/reports/futureap") {
        forUser(obj.int("user_id"), "UpdateReports")
        val month = runCatching { obj.yearMonth() }.getOrElse { fail(400, "year and month are required") }
        if (month < YearMonth.from(b.today)) fail(400, "$month is past")
        if (b["futureAPs"].none { it.int("user_id") == obj.int("user_id") && it.yearMonth() == month }) b.save("futureAPs", obj.with("id" to 0)); null
    }
    api("GET", "fsreport/reports/{userId}") {
        val uid = forUser(pi("userId"), "ViewReportsAll", "ViewReportsGroup").int("id")
        obj("reports" to b["reports"].filter { it.reportUser() == uid }.sortedByDescending { it.yearMonth() })
    }
    api("POST", "fsreport/reports/{userId}") { saveReport(pi("userId"), null) }
    api("PUT", "fsreport/reports/{reportId}") { saveReport(b.need("reports", pi("reportId")).reportUser(), pi("reportId")) }
    api("GET", "fsreport/summary/regularpioneers") {
        allow("ViewSummaryRegularPioneers", "ViewSummary")
        congUsers().filter { it.str("status") == "RegularPioneer" }.map { pioneerSummary(it) }
    }
    api("GET", "fsreport/summary/regularpioneers/{userId}") { listOf(pioneerSummary(forUser(pi("userId"), "ViewSummaryRegularPioneers"))) }
    api("GET", "fsreport/summary/missing") { allow("ViewSummary", "ViewReportsAll", "ViewReportsGroup"); missingReports() }
    api("GET", "fsreport/summary/auxpioneers/{year}/{month}") {
        allow("ViewSummary", "ViewSummaryDetails", "ViewReportsAll")
        auxiliarySummary(runCatching { YearMonth.of(pi("year"), pi("month")) }.getOrElse { fail(400, "bad month") })
    }
    api("POST", "fsreport/jobs/reminders") { allow("SendPush"); reminderJob() }
    api("GET", "fsreport/jobs/{jobId}") { job(p("jobId")) }
    api("GET", "fsreport/attendance") {
        val lgroup = q("lgroup")?.toIntOrNull() ?: 0
        obj("attendance" to b["attendance"].filter { (it.int("_lgroup") ?: 0) == lgroup }.sortedBy { it.str("month") },
            "attendanceGroups" to b["attendanceGroups"])
    }
    api("POST", "fsreport/attendance") { saveAttendance(null) }
    api("PUT", "fsreport/attendance/{attendanceId}") { saveAttendance(pi("attendanceId")) }
    api("POST", "payment/stripe/intent") {
        val amount = obj["amount"]?.toString()?.toDoubleOrNull()?.takeIf { it > 0 } ?: fail(400, "amount must be positive")
        val currency = obj.str("currency")?.uppercase()?.takeIf { it in CURRENCIES } ?: fail(400, "unsupported currency")
        // The payment intent exists only in this in-memory store and nothing is sent to Stripe, so
        // this pi_ id and the client secret built from it are unknown to Stripe, unlike a real
        // Stripe payment intent, which is created on Stripe's servers and whose client secret
        // Stripe can confirm.
        val id = "pi_" + randomHex(12)
        b.save("payments", obj("id" to 0, "intent" to id, "amount" to amount, "currency" to currency, "userId" to meId,
            "status" to "requires_payment_method", "clientSecret" to id + "_secret_" + randomHex(12)))
            .let { obj("clientSecret" to it["clientSecret"]) }
    }

    // ---- scheduling
    api("GET", "scheduling/notifications/{from}_{to}") {
        val range = pd("from")..pd("to")
        b["notifications"].filter { it.day().within(range) }
    }
    api("PUT", "scheduling/notifications/status") {
        list.map { n ->
            val stored = b.need("notifications", n.int("id"))
            val assignee = stored.int("assignee")
            if (assignee != meId && !isDelegateFor(assignee) && !has("UpdateMidweekSchedules", "UpdateWeekendSchedules", "UpdateCleaningSchedules"))
                fail(403, "not your assignment")
            b.update("notifications", stored.int("id"), mapOf("status" to n["status"]))
        }
    }
    api("GET", "scheduling/events/{from}_{to}") {
        val range = pd("from")..pd("to")
        val lgroup = q("lgroup")?.toIntOrNull()
        b["events"].filter { it.day().within(range) && (lgroup == null || it.bool("global") == true || (it.int("_lgroup") ?: 0) == lgroup) }
    }
    api("GET", "scheduling/tags") { b["tags"] }
    api("POST", "scheduling/tags") { updateTagLinks(); null }
    api("GET", "scheduling/infoboard") {
        val lgroup = q("lgroup")?.toIntOrNull() ?: 0
        obj("categories" to b["infoCategories"], "itemLinks" to b["infoItems"].filter { (it.int("_lgroup") ?: 0) == lgroup })
    }
    api("GET", "scheduling/mm/schedule/view/{date}") { meeting("midweek", pd("date")) }
    api("GET", "scheduling/wm/schedule/view/{date}") { meeting("weekend", pd("date")) }
    api("GET", "scheduling/other/view/fm") { otherSchedules("ConductFS") }
    api("GET", "scheduling/other/view/clean") { otherSchedules("Cleaning") }
    api("GET", "scheduling/assignments/{userId}") { assignmentsOf(forUser(pi("userId"), "ViewSchedules").int("id")!!) }
    api("POST", "scheduling/maintenance/assignments/complete/{assignmentId}") {
        val task = b.need("maintenance", pi("assignmentId"))
        val helpers = task.arr("helpers").mapNotNull { it.obj("assigneeUser")?.int("\$user") }
        if (task.int("assigneeUserId") != meId && meId !in helpers && settings()?.bool("allowMaintCompletion") != true)
            fail(403, "not your maintenance task")
        val date = date(obj.str("completionDate") ?: obj.str("completedDate"))
        b.update("maintenance", task.int("id"), mapOf("completed" to date.toString())); null
    }

    // ---- public witnessing
    api("GET", "scheduling/pw/locations") { b["pwLocations"] }
    api("GET", "scheduling/pw/defaults") { b["pwDefaults"] }
    api("GET", "scheduling/pw/schedule/overview/{from}_{to}") { pwOverview(pd("from"), pd("to")) }
    api("GET", "scheduling/pw/schedule/location/{locationId}/{from}_{to}") {
        b.need("pwLocations", pi("locationId"))
        pwShifts(pd("from"), pd("to"), pi("locationId"))
    }
    api("GET", "scheduling/pw/schedule/{from}_{to}") { pwShifts(pd("from"), pd("to")) }
    api("PUT", "scheduling/pw/schedule") { savePwShift() }
    api("GET", "scheduling/pw/users/all") { obj("users" to congUsers().map(::delegate), "congregations" to listOf(redacted(myCong()))) }
    api("GET", "scheduling/pw/availabilities/my") { b["pwAvailabilities"].filter { it.int("user_id") == meId } }
    api("PUT", "scheduling/pw/availabilities/my") {
        val wanted = list.onEach { b.need("pwDefaults", it.int("default_id")) }
        b["pwAvailabilities"].removeIf { it.int("user_id") == meId }
        wanted.map { b.save("pwAvailabilities", it.with("id" to 0, "user_id" to meId)) }
    }
    api("GET", "scheduling/pw/preferences/my") {
        b["pwPreferences"].firstOrNull { it.int("user_id") == meId }
            ?: obj("id" to 0, "user_id" to meId, "notes" to "", "per_day" to 0, "per_week" to 0, "per_month" to 0)
    }
    api("PUT", "scheduling/pw/preferences/my") {
        val id = b["pwPreferences"].firstOrNull { it.int("user_id") == meId }?.int("id") ?: 0
        b.save("pwPreferences", obj.with("id" to id, "user_id" to meId))
    }

    // ---- absences
    api("GET", "scheduling/absence/smpw") { b["absences"].filter { it.bool("_smpw") == true && it.int("user_id") == meId } }
    api("PUT", "scheduling/absence/smpw") { bulk("absences", "user_id", mapOf("_smpw" to true)); null }
    api("GET", "scheduling/absence") {
        val ids = if (has("ViewUsers")) congUsers().map { it.int("id") }.toSet() else setOf(meId)
        b["absences"].filter { it.bool("_smpw") != true && it.int("user_id") in ids }.sortedBy { it.str("start") }
    }
    api("POST", "scheduling/absence") {
        val uid = forUser(obj.int("user_id")?.takeIf { it > 0 } ?: meId, "UpdateUsers").int("id")
        if (obj.day("start") == null || obj.day("end") == null || obj.day("start")!! > obj.day("end")!!) fail(400, "start and end must be dates, start first")
        b.save("absences", obj.with("id" to 0, "user_id" to uid))
    }
    api("PUT", "scheduling/absence/{absenceId}") {
        val stored = b.need("absences", pi("absenceId"))
        forUser(stored.int("user_id"), "UpdateUsers")
        b.save("absences", JsonObject(stored + obj).with("id" to stored["id"], "user_id" to stored["user_id"]))
    }
    api("DELETE", "scheduling/absence/{absenceId}") {
        forUser(b.need("absences", pi("absenceId")).int("user_id"), "UpdateUsers")
        b.remove("absences", pi("absenceId")); null
    }

    // ---- SMPW
    api("POST", "smpw/invite") { answerSmpwInvite(); null }
    api("GET", "smpw/my") { smpwMy() }
    api("GET", "smpw/zones") { zoneTree(rootZone()) }
    api("GET", "smpw/zones/defaults") {
        zones().map { z -> obj("zone_id" to z["id"], "actual" to b["smpwDefaults"].filter { it.int("zone_id") == z.int("id") }, "calculated" to zoneDefaults(z.int("id"))) }
    }
    api("GET", "smpw/settings") {
        zones().map { z ->
            val id = z.int("id")
            obj("zone_id" to id, "calculated" to obj("zone_id" to id, "enable_open_scheduling" to zoneSetting(id, "enable_open_scheduling"),
                "paired_delegation" to zoneSetting(id, "paired_delegation")))
        }
    }
    api("GET", "smpw/locations") { inRoot("smpwLocations") }
    api("GET", "smpw/pairings") { inRoot("smpwPairings") }
    api("GET", "smpw/users") { b["smpwUsers"].filter { it.int("smpw_root_zone_id") == rootZone() } }
    api("PUT", "smpw/users") {
        val id = obj.int("id")
        if (id != meId && !has("UpdateUsers")) fail(403, "may only edit one's own SMPW profile")
        val at = b["smpwUsers"].indexOfFirst { it.int("id") == id }.takeIf { it >= 0 } ?: fail(404, "no SMPW user $id")
        JsonObject(b["smpwUsers"][at] + obj).also { b["smpwUsers"][at] = it }
    }
    api("PUT", "smpw/availabilities") { bulk("smpwAvailabilities", "user_id", mapOf("root_zone_id" to rootZone())); null }
    api("GET", "smpw/schedules/loc") {
        val location = inRoot("smpwLocations").firstOrNull { it.int("id") == q("locID")?.toIntOrNull() } ?: fail(404, "no such location")
        smpwShifts(location, date(q("from")), date(q("to")))
    }
    api("PUT", "smpw/schedules") {
        list.forEach { s ->
            val stored = s.int("id")?.takeIf { it > 0 }?.let { b.need("smpwSchedules", it) }
            val assignees = listOfNotNull(s.int("assignee_user_id"), stored?.int("assignee_user_id"))
            if (assignees.any { it != meId } && !has("UpdatePublicMinistrySchedules")) fail(403, "may only take or release one's own shifts")
            b.save("smpwSchedules", JsonObject(stored.orEmpty() + s))
        }; null
    }
    api("PUT", "smpw/waitlist") {
        bulk("smpwWaitlist", "user_id", mapOf("root_zone_id" to rootZone()))
        inRoot("smpwWaitlist").filter { it.int("user_id") == meId }
    }

    // ---- territories
    val territory = "scheduling/territory"
    api("GET", territory) {
        if (!has("ViewTerritory", "UpdateTerritory") && settings("territory")?.bool("pubViewAll") != true) fail(403, "territories are not public")
        ofMyCong(b["territories"]).filter { it.int("parentId") == null }.map(b::territoryOut)
    }
    api("GET", "$territory/my/territories") { b["territoryRecords"].filter { it.int("user_id") == meId && it.str("end") == null }.map { territoryUser(it) } }
    api("GET", "$territory/requests") { allow("ViewTerritory", "UpdateTerritory"); b["territoryRequests"].sortedBy { it.str("requested") } }
    api("GET", "$territory/my/request") { b["territoryRequests"].filter { it.int("userId") == meId } }
    api("POST", "$territory/my/request") {
        val uid = if (has("UpdateTerritory")) obj.int("userId")?.takeIf { it > 0 } ?: meId else meId
        if (settings("territory")?.bool("allowRequests") == false && !has("UpdateTerritory")) fail(403, "requests are off")
        val max = settings("territory")?.int("maxTerritoriesRequest") ?: Int.MAX_VALUE
        if (b["territoryRequests"].count { it.int("userId") == uid } >= max) fail(409, "at most $max open requests")
        b.save("territoryRequests", obj.with("id" to 0, "userId" to uid, "requested" to b.today.toString(), "notes" to (obj.str("notes") ?: "")))
    }
    api("DELETE", "$territory/my/request/{requestId}") {
        val request = b.need("territoryRequests", pi("requestId"))
        if (request.int("userId") != meId) allow("UpdateTerritory")
        b.remove("territoryRequests", request.int("id")); null
    }
    api("POST", "$territory/my/checkout/{territoryId}") { recordOut(checkOut(pi("territoryId"), meId)) }
    api("PUT", "$territory/my/return/{territoryId}") {
        val record = openRecord(pi("territoryId"))?.takeIf { it.int("user_id") == meId } ?: fail(404, "you do not have territory ${p("territoryId")}")
        b.update("territoryRecords", record.int("id"), mapOf("end" to b.today.toString())); null
    }
    api("GET", "$territory/records") {
        allow("ViewTerritory", "UpdateTerritory")
        val records = ofMyCong(b["territoryRecords"]) { b.find("territories", it.int("territory_id")) }.sortedWith(compareBy({ it.str("start") }, { it.int("id") }))
        (if (q("latest_only") == "true") records.groupBy { it.int("territory_id") }.map { it.value.last() } else records).map { recordOut(it) }
    }
    api("PUT", "$territory/records") {
        allow("UpdateTerritory")
        forUser(obj.int("user_id"), "UpdateTerritory")
        b.need("territories", obj.int("territory_id"))
        val stored = obj.int("id")?.takeIf { it > 0 }?.let { b.need("territoryRecords", it) }
        val open = obj.str("end") == null && (stored == null || stored.str("end") != null)
        if (open) openRecord(obj.int("territory_id"))?.let { fail(409, "territory ${obj["territory_id"]} is checked out") }
        recordOut(b.save("territoryRecords", JsonObject(stored.orEmpty() + obj.filterKeys { it != "tags" })))
    }
    api("DELETE", "$territory/records/{recordId}") { allow("UpdateTerritory"); b.remove("territoryRecords", pi("recordId")); null }
    api("GET", "$territory/addresses/search") { searchAddresses() }
    api("POST", "$territory/addresses/visits") {
        b.need("territoryAddresses", obj.int("territoryAddressId"))
        b.save("visits", obj.with("id" to 0, "userId" to (obj.int("userId")?.takeIf { it > 0 } ?: meId)))
    }
    api("PUT", "$territory/addresses/visits") { b.need("visits", obj.int("id")); b.save("visits", obj) }
    api("DELETE", "$territory/addresses/visits/{visitId}") { b.remove("visits", pi("visitId")); null }
    api("PUT", "$territory/addresses/") {
        b.need("territories", obj.int("territoryId"))
        if ((obj.int("id") ?: 0) > 0) b.need("territoryAddresses", obj.int("id"))
        b.addressOut(b.save("territoryAddresses", JsonObject(obj.filterKeys { it != "visits" && it != "tags" })))
    }
    api("GET", "$territory/addresses/{territoryId}") {
        b.need("territories", pi("territoryId"))
        b["territoryAddresses"].filter { it.int("territoryId") == pi("territoryId") }.map(b::addressOut)
    }
    api("DELETE", "$territory/addresses/{addressId}") {
        val id = pi("addressId")
        b.remove("territoryAddresses", id)
        b["visits"].removeIf { it.int("territoryAddressId") == id }
        b["tagLinks"].removeIf { it.int("addr_id") == id }; null
    }
    api("GET", "$territory/sharing/users") { obj("users" to congUsers().filter { it.int("id") != meId }.map(::delegate)) }
    api("POST", "$territory/sharing/return") {
        b.need("territories", obj.int("territoryId"))
        b.save("shareStatuses", obj.with("id" to 0, "userUuid" to (obj.str("userUuid") ?: me.str("uuid")), "date" to (obj.str("date") ?: b.today.toString())))
    }
    api("DELETE", "$territory/sharing/status/{territoryId}/{shareStatusId}") {
        val status = b.need("shareStatuses", pi("shareStatusId"))
        if (status.int("territoryId") != pi("territoryId")) fail(404, "no such share status for this territory")
        b.remove("shareStatuses", status.int("id")); null
    }
    api("POST", "$territory/sharing") {
        b.need("territories", obj.int("territoryId"))
        forUser(obj.int("sharedWithUserId"), "ViewUsers", "ViewUsersMinimal", "UpdateTerritory")
        date(obj.str("end"))
        b.save("territoryShares", obj.with("id" to 0))
    }
    api("DELETE", "$territory/sharing/{sharingId}") { b.remove("territoryShares", pi("sharingId")); null }
    api("GET", "$territory/{territoryId}") { b.territoryOut(b.need("territories", pi("territoryId"))) }
    return table
}

/** The user fields the user may change itself (PATCH users/me). */
private val SELF_FIELDS = setOf("firstName", "middleName", "lastName", "suffix", "email", "cellPhone", "homePhone", "otherPhone")
private val CURRENCIES = setOf("USD", "EUR", "BRL", "GBP", "AUD", "CAD", "MXN", "PHP")
