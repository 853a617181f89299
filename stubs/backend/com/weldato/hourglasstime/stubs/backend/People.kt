// Stand-in for the app's back end: who the caller is and what it may see (permissions, users,
// whoami), sign-in, and the answers computed from stored reports (summaries, missing reports,
// auxiliary pioneers, reminder jobs, attendance totals).
package com.weldato.hourglasstime.stubs.backend

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import java.security.SecureRandom
import java.time.DayOfWeek
import java.time.Instant
import java.time.YearMonth
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlin.math.roundToInt

fun nowText(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
fun randomHex(bytes: Int) = ByteArray(bytes).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }

/** The DelegateUser form of a stored user. */
fun delegate(u: JsonObject) = JsonObject(
    listOf("id", "uuid", "congregationId", "firstName", "lastName", "middleName", "suffix", "descriptor")
        .associateWith { u[it] ?: js(null) }
)

fun StubBackend.permissions(u: JsonObject): List<String> =
    one["permissions"]?.get(u.str("_role") ?: "publisher")?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()

fun Call.has(vararg perms: String) = b.permissions(me).any { it in perms }
fun Call.allow(vararg perms: String) { if (!has(*perms)) fail(403, "needs one of: ${perms.joinToString()}") }
fun Call.congUsers() = b["users"].filter { it.int("congregationId") == me.int("congregationId") }
fun Call.myCong() = b.need("congregations", me.int("congregationId"))
/** The records of [list] that belong to the caller's congregation (the "_cong" of the record, or of the one [owner] gives). */
fun Call.ofMyCong(list: List<JsonObject>, owner: (JsonObject) -> JsonObject? = { it }) = list.filter { owner(it)?.int("_cong") == me.int("congregationId") }
fun Call.settings(vararg path: String): JsonObject? = path.fold(b.one["settings"]) { o, k -> o?.obj(k) }
fun Call.isDelegateFor(uid: Int?) = b.find("users", uid)?.arr("delegates")?.any { it.int("delegateuser_id") == meId } == true

/** A user of the caller's congregation that the caller may act for: itself, one it is delegate for, or anyone with [perms]. */
fun Call.forUser(uid: Int?, vararg perms: String): JsonObject {
    val u = b.find("users", uid)?.takeIf { it.int("congregationId") == me.int("congregationId") } ?: fail(404, "no user $uid")
    if (uid != meId && !isDelegateFor(uid) && !has(*perms)) fail(403, "not allowed for user $uid")
    return u
}

/** A stored user as the app reads it, with its tags from the tag links. */
fun StubBackend.userOut(u: JsonObject) = u.with("tags" to tagsOf("user_id", u.int("id")))

fun JsonObject.reportUser() = obj("user")?.int("id")
fun JsonObject.yearMonth(): YearMonth = YearMonth.of(int("year")!!, int("month")!!)
fun isPublisher(u: JsonObject) = u.str("status") !in setOf("StudentOnly", "Visitor") && u.bool("isRevoked") != true

// -------------------------------------------------------------------- sign-in

fun Call.tokenAnswer(u: JsonObject): JsonObject {
    if (u.bool("isRevoked") == true) fail(403, "access revoked")
    b.update("users", u.int("id"), mapOf("lastLogin" to nowText()))
    return obj("authtoken" to b.issueToken(u.int("id")!!))
}

/** The email of a Google ID token; this stand-in cannot check Google's signature, only the claims. */
fun Call.googleEmail(): Pair<String, JsonObject> {
    // Of the claims, only nonce (when the token carries one) and exp (when present) are checked;
    // aud and iss, which an OpenID Connect client must verify, are ignored here, so a token
    // missing both nonce and exp passes.
    val claims = decodeJwtPayload(obj.str("idToken") ?: fail(400, "idToken missing")) ?: fail(400, "unreadable ID token")
    claims.str("nonce")?.let { if (it != obj.str("nonce")) fail(401, "nonce mismatch") }
    claims.long("exp")?.let { if (it < Instant.now().epochSecond) fail(401, "ID token expired") }
    return (claims.str("email") ?: fail(400, "ID token without email")) to claims
}

fun Call.userByEmail(email: String) = b["users"].firstOrNull { it.str("loginEmail").equals(email, true) }
    ?: b["users"].firstOrNull { it.str("email").equals(email, true) }

fun Call.linkGoogle(u: JsonObject, email: String, claims: JsonObject) =
    b.update("users", u.int("id"), mapOf("loginEmail" to email, "isGoogleAuth" to true, "googleSub" to (claims.str("sub") ?: email)))

// -------------------------------------------------------------------- whoami

fun Call.whoami(): JsonObject {
    val monday = b.today.with(DayOfWeek.MONDAY).toString()
    return obj(
        "user" to b.userOut(me),
        "congregation" to myCong(),
        "permissions" to b.permissions(me),
        "delegate_for" to congUsers().filter { isDelegateFor(it.int("id")) }.map(::delegate),
        "reports" to b["reports"].filter { it.reportUser() == meId }.sortedByDescending { it.yearMonth() },
        "featureFlags" to emptyMap<String, String>(),
        "assignments" to assignmentsOf(meId),
        "settings" to b.one["settings"],
        "events" to ofMyCong(b["events"]).filter { it.str("date")!! >= monday },
        "cleaning" to ofMyCong(b["otherSchedules"]).filter { it.str("kind") == "Cleaning" && it.str("date")!! >= monday },
        "fsGroups" to ofMyCong(b["fsGroups"]),
        "territories" to b["territoryRecords"].filter { it.int("user_id") == meId && it.str("end") == null }.map { territoryUser(it) },
        "myAddress" to b.find("addresses", me.int("addressId")),
        "hasInfoBoard" to ofMyCong(b["infoItems"]).isNotEmpty(),
        "smpw_root_zone" to me.int("smpwRootZoneId")?.let { zoneTree(it) },
        "smpw_invites" to b["smpwInvites"].filter { it.int("user_id") == meId && it.prim("accepted") == null },
    )
}

fun Call.assignmentsOf(uid: Int) = b["assignments"].map { b.render(it, strip = false) as JsonObject }
    .filter { it.obj("notification")?.int("assignee") == uid }.sortedBy { it.str("date") }

// -------------------------------------------------------------------- reports

fun Call.saveReport(uid: Int?, id: Int?): JsonObject {
    forUser(uid, "UpdateReports", "UpdateReportsGroup", "UpdateReportsGroupSgo")
    val body = obj
    val month = runCatching { body.yearMonth() }.getOrElse { fail(400, "year and month are required") }
    listOf("placements", "minutes", "videoshowings", "returnvisits", "studies", "credithours")
        .forEach { if ((body.int(it) ?: 0) < 0) fail(400, "$it must not be negative") }
    val stored = if (id != null) b.need("reports", id)
    else b["reports"].firstOrNull { it.reportUser() == uid && it.yearMonth() == month }
    return b.save("reports", JsonObject(stored.orEmpty() + body).with(
        "id" to (stored?.int("id") ?: 0), "user" to obj("id" to uid),
        "reported_at" to nowText(), "reported_by" to meId,
    ))
}

/** Months of the last six (before the current one) a publisher has no report for; no report at all makes it inactive. */
fun Call.missingReports(): JsonObject {
    val current = YearMonth.from(b.today)
    val window = (6 downTo 1).map { current.minusMonths(it.toLong()) }
    val missing = mutableListOf<JsonObject>()
    val inactive = mutableListOf<Int>()
    for (u in congUsers().filter(::isPublisher)) {
        val id = u.int("id")!!
        val first = u.str("firstMonth")?.let { runCatching { YearMonth.parse(it.take(7)) }.getOrNull() }
        val due = window.filter { first == null || it >= first }
        val reported = b["reports"].filter { it.reportUser() == id }.map { it.yearMonth() }.toSet()
        if (due.isNotEmpty() && due.none { it in reported }) inactive += id
        else due.filter { it !in reported }.takeIf { it.isNotEmpty() }
            ?.let { months -> missing += obj("user" to obj("id" to id), "months" to months.map { it.toString() }) }
    }
    return obj("missing" to missing, "inactive" to obj("user" to obj("ids" to inactive)))
}

/** Hours of a regular pioneer in the current service year (from September, or from the pioneer's start). */
fun Call.pioneerSummary(u: JsonObject): JsonObject {
    val current = YearMonth.from(b.today)
    val yearStart = YearMonth.of(if (current.monthValue >= 9) current.year else current.year - 1, 9)
    val start = u.str("_piostart")?.let { YearMonth.parse(it.take(7)) }?.let { maxOf(it, yearStart) } ?: yearStart
    val reports = b["reports"].filter { it.reportUser() == u.int("id") && it.yearMonth() in start..current }
    val months = ChronoUnit.MONTHS.between(start, current).toInt() + if (reports.any { it.yearMonth() == current }) 1 else 0
    val fsHours = reports.sumOf { it.int("minutes") ?: 0 } / 60
    val credit = reports.sumOf { it.int("credithours") ?: 0 }
    val monthly = u.int("rpQuota") ?: 50
    val yearQuota = monthly * ChronoUnit.MONTHS.between(start, yearStart.plusMonths(12)).toInt()
    return obj(
        "userId" to u["id"], "months" to months, "hours" to fsHours + credit, "fshours" to fsHours,
        "credithours" to credit, "quota" to monthly * months, "yearquota" to yearQuota,
        "piostart" to u.str("_piostart"), "hourstoquota" to maxOf(0, yearQuota - fsHours - credit),
    )
}

/** Auxiliary pioneers of a month: their reports, plus planned (future) ones not yet reported; plans may be added and removed from the current month on. */
fun Call.auxiliarySummary(month: YearMonth): JsonObject {
    val ids = congUsers().map { it.int("id") }.toSet()
    val reports = b["reports"].filter { it.reportUser() in ids && it.str("pioneer") == "Auxiliary" }
    val planned = b["futureAPs"].filter { it.int("user_id") in ids }
    val reported = reports.filter { it.yearMonth() == month }
    val placeholders = planned.filter { it.yearMonth() == month && reported.none { r -> r.reportUser() == it.int("user_id") } }
        .map { b.template("reports", obj("id" to 0, "year" to month.year, "month" to month.monthValue, "pioneer" to "Auxiliary", "user" to obj("id" to it["user_id"]))) }
    val others = (reports + planned).map { it.yearMonth() }.filter { it != month }.toSortedSet()
    val open = month >= YearMonth.from(b.today)
    return obj(
        "reports" to reported + placeholders, "month" to month.toString(), "otherMonths" to others.map { it.toString() },
        "canAddFutureAP" to open, "canDeleteFutureAP" to open,
    )
}

/** Queues field-service reminders for the publishers without a report for last month. */
fun Call.reminderJob(): JsonObject {
    val last = YearMonth.from(b.today).minusMonths(1)
    val due = congUsers().filter(::isPublisher)
        .filter { u -> b["reports"].none { it.reportUser() == u.int("id") && it.yearMonth() == last } }
    val emails = due.count { it.str("email") != null }
    val result = obj("push_count" to due.count { it.str("_fcm") != null }, "email_count" to emails, "email_sent" to emails)
    b.update("congregations", me.int("congregationId"), mapOf("lastreminder" to nowText()))
    val job = obj("id" to UUID.randomUUID().toString(), "userID" to meId, "type" to "FSReminders", "status" to "Pending", "result" to "", "_result" to result.toString())
    b["jobs"] += job
    return job
}

/** A job is pending when queued and done by the next look at it. */
fun Call.job(id: String): JsonObject {
    val list = b["jobs"]
    val at = list.indexOfFirst { it.str("id") == id && it.int("userID") == meId }.takeIf { it >= 0 } ?: fail(404, "no job $id")
    if (list[at].str("status") == "Pending") list[at] = list[at].with("status" to "Success", "result" to list[at].str("_result"))
    return list[at]
}

/** A month's attendance with its totals, counts and averages computed from the weekly numbers. */
fun Call.saveAttendance(id: Int?): JsonObject {
    val lgroup = q("lgroup")?.toIntOrNull() ?: 0
    allow("UpdateAttendance")
    val body = obj
    val month = body.str("month")?.takeIf { Regex("\\d{4}-\\d{2}").matches(it) } ?: fail(400, "month must be yyyy-MM")
    val group = body.int("attendanceGroupId") ?: 0
    val stored = if (id != null) b.need("attendance", id) else b["attendance"].firstOrNull {
        it.str("month") == month && (it.int("attendanceGroupId") ?: 0) == group && (it.int("_lgroup") ?: 0) == lgroup
    }
    fun totals(kind: String) = (1..5).mapNotNull { body.int("$kind$it") }.let { v ->
        if (v.any { it < 0 }) fail(400, "attendance must not be negative")
        mapOf("${kind}Total" to v.sum(), "${kind}Count" to v.size, "${kind}Avg" to if (v.isEmpty()) 0 else (v.sum().toDouble() / v.size).roundToInt())
    }
    val values = body + (totals("mw") + totals("we") + mapOf("id" to (stored?.int("id") ?: 0), "_lgroup" to lgroup)).mapValues { js(it.value) }
    return b.save("attendance", JsonObject(values))
}
