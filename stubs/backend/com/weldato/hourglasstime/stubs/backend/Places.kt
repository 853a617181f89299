// Stand-in for the app's back end: meeting schedules, public witnessing and SMPW shifts (slots are
// made from the stored weekly defaults), SMPW zones, and territories with their addresses, tags,
// visits, records and shares.
package com.weldato.hourglasstime.stubs.backend

import kotlinx.serialization.json.JsonObject
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

fun JsonObject.day(k: String = "date"): LocalDate? = str(k)?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() }
fun LocalDate?.within(r: ClosedRange<LocalDate>) = this != null && this in r
fun instant(text: String?) = runCatching { ZonedDateTime.parse(text!!).toInstant() }.getOrNull()

// -------------------------------------------------------------------- meetings

/** The stored midweek/weekend schedule of [date]'s week, or an empty one on the congregation's meeting day. */
fun Call.meeting(kind: String, date: LocalDate): JsonObject {
    val lgroup = q("lgroup")?.toIntOrNull() ?: 0
    val monday = date.with(DayOfWeek.MONDAY)
    val week = monday..monday.plusDays(6)
    val event = b["events"].firstOrNull { it.day("week") == monday || it.day().within(week) }
    b[kind].firstOrNull { it.day().within(week) && (it.int("_lgroup") ?: 0) == lgroup }
        ?.let { return if (it.obj("event") == null) it.with("event" to event) else it }
    val dow = myCong().int(if (kind == "midweek") "mmdow" else "wmdow") ?: 1
    val noMeeting = kind == "weekend" && event?.str("event") in setOf("CircuitAssembly", "Convention")
    return b.template(kind, obj(
        "id" to 0, "date" to monday.plusDays(dow - 1L).toString(), "event" to event,
        "noMeeting" to noMeeting, "noAssignments" to true,
    ))
}

fun Call.otherSchedules(kind: String): List<JsonObject> {
    val from = date(q("fromDate"))
    val to = date(q("toDate"))
    return b["otherSchedules"].filter { it.str("kind") == kind }.filter {
        val d = it.day()!!
        d <= to && (d >= from || it.bool("weekly") == true)
    }.sortedWith(compareBy({ it.str("date") }, { it.str("time") }, { it.int("slot") }))
}

// -------------------------------------------------------------------- shifts

/**
 * Makes sure [coll] holds, for every weekly default on a day of [from]..[to], as many shift rows
 * as the default has slots (unassigned ones are added), and returns the rows matched by [at].
 */
fun StubBackend.shifts(
    coll: String, defaults: List<JsonObject>, from: LocalDate, to: LocalDate,
    at: (JsonObject) -> Boolean, make: (JsonObject, String) -> JsonObject,
): List<JsonObject> {
    if (ChronoUnit.DAYS.between(from, to) !in 0..400) fail(400, "date range must be 0 to 400 days")
    for (d in defaults) {
        val time = runCatching { LocalTime.parse(d.str("time")!!) }.getOrNull() ?: continue
        var day = from.with(DayOfWeek.of(d.int("dow")!!.coerceIn(1, 7)))
        if (day < from) day = day.plusWeeks(1)
        while (day <= to) {
            val shift = make(d, day.atTime(time).atOffset(ZoneOffset.UTC).toString())
            val start = instant(shift.str("datetime"))
            val have = this[coll].count { at(it) && it.int("location_id") == shift.int("location_id") && instant(it.str("datetime")) == start }
            repeat((d.int("slots") ?: 1) - have) { save(coll, shift) }
            day = day.plusWeeks(1)
        }
    }
    return this[coll].filter { at(it) && it.day("datetime")!! in from..to }.sortedBy { instant(it.str("datetime")) }
}

fun Call.pwShifts(from: LocalDate, to: LocalDate, location: Int? = null) = b.shifts(
    "pwSchedules", b["pwDefaults"].filter { location == null || it.int("location_id") == location }, from, to,
    at = { location == null || it.int("location_id") == location },
) { d, dt -> obj("id" to 0, "location_id" to d["location_id"], "datetime" to dt, "duration" to d["duration"], "assignee_id" to null, "notes" to null) }

fun Call.pwOverview(from: LocalDate, to: LocalDate) = pwShifts(from, to)
    .groupBy { it.int("location_id") to it.str("datetime")!!.take(7) }
    .toSortedMap(compareBy({ it.second }, { it.first }))
    .map { (key, rows) -> obj("availableSlots" to rows.count { it.int("assignee_id") == null }, "month" to key.second, "locationId" to key.first) }

/** Assigning or removing someone other than oneself needs the scheduling permission or the congregation's setting. */
fun Call.savePwShift(): JsonObject {
    val body = obj
    val stored = body.int("id")?.takeIf { it > 0 }?.let { b.need("pwSchedules", it) }
    b.need("pwLocations", body.int("location_id") ?: stored?.int("location_id"))
    val others = listOfNotNull(body.int("assignee_id"), stored?.int("assignee_id")).any { it != meId }
    if (others && !has("UpdatePublicMinistrySchedules") && settings("publicWitnessing")?.bool("everyoneScheduleAnyone") != true)
        fail(403, "may only schedule oneself")
    body.int("assignee_id")?.let { forUser(it, "ViewUsers", "ViewUsersMinimal", "UpdatePublicMinistrySchedules") }
    return b.save("pwSchedules", JsonObject(stored.orEmpty() + body))
}

fun Call.redacted(c: JsonObject) = obj(
    "id" to c["id"], "name" to c["name"], "custom_name" to null, "address" to (c.str("address") ?: ""), "phone" to "",
    "wm_dow" to c["wmdow"], "wm_time" to c["wmtime"], "mm_dow" to c["mmdow"], "mm_time" to c["mmtime"],
    "guid" to (c.str("guid") ?: ""), "notes" to "", "timezone_offset" to c.obj("timezone")?.get("offset"),
    "timezone_name" to c.obj("timezone")?.get("name"),
)

// -------------------------------------------------------------------- SMPW

fun Call.rootZone() = me.int("smpwRootZoneId") ?: fail(404, "not part of an SMPW zone")
fun Call.inRoot(coll: String) = b[coll].filter { it.int("root_zone_id") == rootZone() }
fun Call.zones() = b["smpwZones"].filter { it.int("id") == rootZone() || it.int("root_id") == rootZone() }
fun Call.zoneTree(id: Int): JsonObject =
    b.need("smpwZones", id).with("sub_zones" to b["smpwZones"].filter { it.int("parent_id") == id }.map { zoneTree(it.int("id")!!) })

/** A zone's own weekly defaults, else those of the nearest zone above it. */
fun Call.zoneDefaults(zone: Int?): List<JsonObject> {
    val own = b["smpwDefaults"].filter { it.int("zone_id") == zone }
    if (own.isNotEmpty() || zone == null) return own
    return zoneDefaults(b.find("smpwZones", zone)?.int("parent_id")).map { it.with("zone_id" to zone) }
}

fun Call.zoneSetting(zone: Int?, key: String): Boolean? = zone?.let { z ->
    b["smpwSettings"].firstOrNull { it.int("zone_id") == z }?.bool(key) ?: zoneSetting(b.find("smpwZones", z)?.int("parent_id"), key)
}

fun Call.smpwShifts(location: JsonObject, from: LocalDate, to: LocalDate): List<JsonObject> {
    val id = location.int("id")
    return b.shifts("smpwSchedules", zoneDefaults(location.int("zone_id")).filter { it.bool("enabled") != false }, from, to,
        at = { it.int("location_id") == id }) { d, dt ->
        obj("id" to 0, "root_zone_id" to location["root_zone_id"], "zone_id" to location["zone_id"], "location_id" to id,
            "datetime" to dt, "duration" to d["duration"], "assignee_user_id" to null, "accepted" to null, "keyman" to false)
    }
}

/** Applies {"to_add": [...], "to_del": [...]} to the caller's records of [coll]; added ones get new ids. */
fun Call.bulk(coll: String, userKey: String, extra: Map<String, Any?> = emptyMap()) {
    val body = obj
    body.arr("to_del").forEach { d -> if (!b[coll].removeIf { it.int("id") == d.int("id") && it.int(userKey) == meId }) fail(404, "no $coll record ${d["id"]} of yours") }
    body.arr("to_add").forEach { b.save(coll, it.with("id" to 0, userKey to meId, *extra.toList().toTypedArray())) }
}

fun Call.smpwMy() = obj(
    "self" to (b["smpwUsers"].firstOrNull { it.int("id") == meId } ?: fail(404, "no SMPW profile")),
    "zone_assignments" to inRoot("smpwZoneAssignments").filter { it.int("user_id") == meId },
    "availability" to inRoot("smpwAvailabilities").filter { it.int("user_id") == meId },
    "schedule_assignments" to b["smpwSchedules"].filter { it.int("assignee_user_id") == meId }.sortedBy { it.str("datetime") },
    "absences" to b["absences"].filter { it.bool("_smpw") == true && it.int("user_id") == meId },
    "waitlist" to inRoot("smpwWaitlist").filter { it.int("user_id") == meId },
)

/** Answers an SMPW invitation; accepting joins the zone and makes an SMPW profile from the user. */
fun Call.answerSmpwInvite() {
    val invite = b.need("smpwInvites", obj.int("id")).takeIf { it.int("user_id") == meId } ?: fail(403, "not your invitation")
    val accepted = obj.bool("accepted") ?: fail(400, "accepted missing")
    b.update("smpwInvites", invite.int("id"), mapOf("accepted" to accepted))
    if (!accepted) return
    val zone = invite.int("root_zone_id")
    b.update("users", meId, mapOf("smpwRootZoneId" to zone))
    if (b["smpwUsers"].none { it.int("id") == meId }) b["smpwUsers"] += b.template("smpwUsers", obj(
        "id" to meId, "firstname" to me["firstName"], "lastname" to me["lastName"], "middlename" to me["middleName"],
        "sex" to if (me.str("gender") == "Female") "F" else "M", "email" to me["email"], "cellphone" to me["cellPhone"],
        "congregations_id" to me["congregationId"], "smpw_root_zone_id" to zone, "loginemail" to me["loginEmail"],
        "congregation" to redacted(myCong()),
    ))
}

// -------------------------------------------------------------------- territories

fun StubBackend.tagsOf(key: String, id: Int?) = this["tagLinks"].filter { it.int(key) == id }
    .mapNotNull { find("tags", it.int("tag_id") ?: it.int("global_tag_id")) }

fun StubBackend.addressOut(a: JsonObject): JsonObject {
    val visits = this["visits"].filter { it.int("territoryAddressId") == a.int("id") }
        .sortedWith(compareBy({ it.str("visitedAt") }, { it.str("visitedTime") }))
    val last = visits.lastOrNull()
    return a.with("tags" to tagsOf("addr_id", a.int("id")), "visits" to visits,
        "lastWorkedOn" to (last?.get("visitedAt") ?: a["lastWorkedOn"]), "status" to (last?.get("status") ?: a["status"]))
}

fun StubBackend.territoryOut(t: JsonObject): JsonObject {
    val id = t.int("id")
    return t.with(
        "addresses" to this["territoryAddresses"].filter { it.int("territoryId") == id }.map(::addressOut),
        "tags" to tagsOf("terr_id", id),
        "shares" to this["territoryShares"].filter { it.int("territoryId") == id },
        "shareStatuses" to this["shareStatuses"].filter { it.int("territoryId") == id },
        "children" to this["territories"].filter { it.int("parentId") == id }.map(::territoryOut).ifEmpty { null },
    )
}

fun Call.recordOut(r: JsonObject) = r.with("tags" to b.tagsOf("trec_id", r.int("id")))
fun Call.territoryUser(r: JsonObject) = recordOut(r).with("territory" to b.territoryOut(b.need("territories", r.int("territory_id"))))
fun Call.openRecord(territory: Int?) = b["territoryRecords"].firstOrNull { it.int("territory_id") == territory && it.str("end") == null }

fun Call.checkOut(territory: Int?, user: Int?, notes: Any? = null): JsonObject {
    val t = b.need("territories", territory)
    if (t.bool("disabled") == true) fail(409, "territory $territory is disabled")
    if (openRecord(territory) != null) fail(409, "territory $territory is checked out")
    b["territoryRequests"].firstOrNull { it.int("userId") == user }?.let { b.remove("territoryRequests", it.int("id")) }
    return b.save("territoryRecords", obj("id" to 0, "territory_id" to territory, "user_id" to user, "start" to b.today.toString(), "end" to null, "notes" to notes))
}

/** Addresses by text (any of their texts), tags (any of; -1 untagged, -2 all, -3 not in a business territory) and do-not-call (the global "dnc" tag). */
fun Call.searchAddresses(): List<JsonObject> {
    val text = q("address")?.trim()?.lowercase().orEmpty()
    val tags = qs("tagIds").mapNotNull { it.toIntOrNull() }.toSet()
    val dncOnly = q("dnc") == "true"
    return ofMyCong(b["territoryAddresses"]) { b.find("territories", it.int("territoryId")) }.map(b::addressOut).filter { a ->
        val own = a.arr("tags").mapNotNull { it.int("id") }
        val business = b.find("territories", a.int("territoryId"))?.bool("business") == true
        (text.isEmpty() || a.values.any { it.toString().lowercase().contains(text) }) &&
            (!dncOnly || a.arr("tags").any { it.bool("global") == true && it.str("name") == "dnc" }) &&
            (tags.isEmpty() || -2 in tags || own.any { it in tags } || (-1 in tags && own.isEmpty()) || (-3 in tags && !business))
    }
}

/** Applies {"link": [...], "unlink": [...]} tag links, each naming a tag and one tagged thing. */
fun Call.updateTagLinks() {
    fun JsonObject.key() = JsonObject(filterValues { it.toString() != "null" })
    obj.arr("unlink").forEach { u -> b["tagLinks"].removeIf { it.key() == u.key() } }
    obj.arr("link").forEach { l ->
        b.need("tags", l.int("tag_id") ?: l.int("global_tag_id"))
        if (b["tagLinks"].none { it.key() == l.key() }) b["tagLinks"] += l.key()
    }
}
