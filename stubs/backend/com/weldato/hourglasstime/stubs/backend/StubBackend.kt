// Stand-in for the app's back end (server.timesheet.example): a small in-memory HTTP server that
// answers the HourglassApi calls from state seeded out of stubs/backend/seed.json.
// This file: server life cycle, dispatch, tokens, the JSON store and helpers, and main.
package com.weldato.hourglasstime.stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** An HTTP error answer: [code] with {"error": message}. */
class HttpError(val code: Int, message: String) : RuntimeException(message)

fun fail(code: Int, message: String): Nothing = throw HttpError(code, message)

/** One line of the routing table; `{name}` matches one path piece up to '/' or '_'. */
class Route(val method: String, val pattern: String, val open: Boolean, val handler: Call.() -> Any?) {
    val names = Regex("\\{(\\w+)}").findAll(pattern).map { it.groupValues[1] }.toList()
    val regex = Regex(pattern.replace(Regex("\\{\\w+}"), "([^/_]+)"))
}

/** One request as a handler sees it; [me] is the token's user on authenticated routes. */
class Call(
    val b: StubBackend,
    val vars: Map<String, String>,
    private val query: Map<String, List<String>>,
    val body: JsonElement?,
) {
    lateinit var me: JsonObject
    val meId: Int get() = me.int("id")!!
    fun p(name: String) = vars.getValue(name)
    fun pi(name: String) = p(name).toIntOrNull() ?: fail(400, "$name must be a number")
    fun pd(name: String): LocalDate = date(p(name))
    fun q(name: String) = query[name]?.firstOrNull()
    fun qs(name: String) = query[name].orEmpty()
    val obj: JsonObject get() = body as? JsonObject ?: fail(400, "a JSON object was expected")
    val list: List<JsonObject>
        get() = (body as? JsonArray)?.map { it as? JsonObject ?: fail(400, "objects expected") }
            ?: fail(400, "a JSON array was expected")
    fun date(text: String?): LocalDate =
        runCatching { LocalDate.parse(text!!.take(10)) }.getOrElse { fail(400, "bad date: $text") }
}

class StubBackend(
    private val port: Int = 0,
    private val seedFile: File = defaultSeedFile(),
    val today: LocalDate = LocalDate.now(),
) {
    private val secret = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val lock = Any()
    private var server: HttpServer? = null
    private val routes = routeTable()

    /** Collections of records (lists of JSON objects) and single objects such as settings. */
    val db = HashMap<String, MutableList<JsonObject>>()
    val one = HashMap<String, JsonObject>()

    /** "METHOD path status" for every request served, in order. */
    val requestLog: MutableList<String> = CopyOnWriteArrayList()

    init { load(Json.parseToJsonElement(seedFile.readText()).jsonObject) }

    /** The host root, e.g. http://127.0.0.1:8080; the API lives under [apiUrl]. */
    val url: String get() = "http://127.0.0.1:${server?.address?.port ?: fail(500, "not started")}"
    val apiUrl: String get() = "$url$API"

    fun start(): StubBackend {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.let { it.stop(0); (it.executor as? java.util.concurrent.ExecutorService)?.shutdownNow() }
        server = null
    }

    // ---------------------------------------------------------------- store

    operator fun get(name: String): MutableList<JsonObject> = db.getOrPut(name) { mutableListOf() }
    fun find(name: String, id: Int?): JsonObject? = id?.let { i -> this[name].firstOrNull { it.int("id") == i } }
    fun need(name: String, id: Int?): JsonObject = find(name, id) ?: fail(404, "no $name record $id")
    fun nextId(name: String) = (this[name].maxOfOrNull { it.int("id") ?: 0 } ?: 0) + 1

    /** Stores [record] (over its collection's template): a positive id that exists replaces that record, anything else is added with a new id. */
    fun save(name: String, record: JsonObject): JsonObject {
        val o = template(name, record)
        val list = this[name]
        val id = o.int("id") ?: 0
        val at = list.indexOfFirst { it.int("id") == id }
        return if (id > 0 && at >= 0) o.also { list[at] = it } else o.with("id" to nextId(name)).also { list += it }
    }

    /** Merges [changes] into the stored record [id] (404 when missing) and returns the result. */
    fun update(name: String, id: Int?, changes: Map<String, Any?>): JsonObject =
        save(name, JsonObject(need(name, id) + changes.mapValues { js(it.value) }))

    fun remove(name: String, id: Int?) {
        if (!this[name].removeIf { it.int("id") == id }) fail(404, "no $name record $id")
    }

    fun template(name: String, o: JsonObject) = JsonObject((one["templates"]?.obj(name) ?: JsonObject(emptyMap())) + o)

    // ---------------------------------------------------------------- tokens

    /** A signed JWT for [userId]: HS256 over base64url header and claims, valid [ttlSeconds]. */
    fun issueToken(userId: Int, ttlSeconds: Long = 180L * 24 * 3600): String {
        val u = find("users", userId) ?: fail(404, "no user $userId")
        val now = Instant.now().epochSecond
        val claims = obj(
            "iss" to "hourglass-stand-in", "sub" to "$userId", "user_id" to userId,
            "user_uuid" to u.str("uuid"), "congregation_id" to u.int("congregationId"),
            "iat" to now, "exp" to now + ttlSeconds,
        )
        val head = b64(obj("alg" to "HS256", "typ" to "JWT").toString()) + "." + b64(claims.toString())
        return head + "." + b64(hmac(head))
    }

    private fun authenticate(header: String?): JsonObject {
        val token = header?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
            ?: fail(401, "missing bearer token")
        val parts = token.split(".")
        if (parts.size != 3 || !MessageDigest.isEqual(b64(hmac(parts[0] + "." + parts[1])).toByteArray(), parts[2].toByteArray()))
            fail(401, "invalid token")
        val claims = decodeJwtPayload(token) ?: fail(401, "invalid token")
        if ((claims.long("exp") ?: 0) <= Instant.now().epochSecond) fail(401, "token expired")
        val user = find("users", claims.int("user_id")) ?: fail(401, "unknown user")
        if (user.bool("isRevoked") == true) fail(401, "access revoked")
        return user
    }

    private fun hmac(text: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(text.toByteArray())

    // ---------------------------------------------------------------- HTTP

    private fun handle(ex: HttpExchange) {
        var status = 200
        var out: String? = null
        val path = ex.requestURI.rawPath
        try {
            val text = ex.requestBody.readBytes().decodeToString()
            val body = if (text.isBlank()) null else
                runCatching { Json.parseToJsonElement(text) }.getOrElse { fail(400, "malformed JSON") }
            val onPath = routes.filter { it.regex.matches(path) }
            if (onPath.isEmpty()) fail(404, "no endpoint $path")
            val route = onPath.firstOrNull { it.method == ex.requestMethod } ?: fail(405, "${ex.requestMethod} not allowed")
            val values = route.regex.matchEntire(path)!!.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }
            val call = Call(this, route.names.zip(values).toMap(), parseQuery(ex.requestURI.rawQuery), body)
            synchronized(lock) {
                if (!route.open) call.me = authenticate(ex.requestHeaders.getFirst("Authorization"))
                val result = route.handler(call)
                if (result != null && result != Unit) out = render(js(result)).toString()
            }
        } catch (e: HttpError) {
            status = e.code
            out = obj("error" to e.message).toString()
        } catch (e: Exception) {
            status = 500
            out = obj("error" to e.toString()).toString()
        }
        requestLog += "${ex.requestMethod} $path ${if (out == null && status == 200) 204 else status}"
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        val bytes = out?.toByteArray()
        if (bytes == null) ex.sendResponseHeaders(204, -1)
        else { ex.sendResponseHeaders(status, bytes.size.toLong()); ex.responseBody.use { it.write(bytes) } }
        ex.close()
    }

    private fun parseQuery(raw: String?): Map<String, List<String>> =
        raw.orEmpty().split("&").filter { it.isNotEmpty() }.map {
            val (k, v) = (it.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }.groupBy({ it.first }, { it.second })

    /**
     * Writes a stored value as the app reads it: keys starting with "_" are the server's own and are
     * left out, {"$user": id} becomes that user's DelegateUser form and {"$ref": "collection:id"}
     * the referenced record.
     */
    fun render(e: JsonElement?, strip: Boolean = true): JsonElement = when (e) {
        null, JsonNull -> JsonNull
        is JsonObject -> when {
            "\$user" in e -> find("users", e.int("\$user"))?.let(::delegate) ?: JsonNull
            "\$ref" in e -> e.str("\$ref")!!.split(":").let { (c, id) -> render(find(c, id.toInt()), strip) }
            else -> JsonObject(e.filterKeys { !strip || !it.startsWith("_") }.mapValues { render(it.value, strip) })
        }
        is JsonArray -> JsonArray(e.map { render(it, strip) })
        else -> e
    }

    // ---------------------------------------------------------------- seed

    private fun load(seed: JsonObject) {
        // Seed dates are written around "anchor" (a Monday) and moved so it falls in the current
        // week; "year"/"month" pairs and "yyyy-MM" texts move by whole months.
        val anchor = LocalDate.parse(seed.str("anchor") ?: today.toString())
        val days = ChronoUnit.WEEKS.between(anchor, today.with(DayOfWeek.MONDAY)) * 7
        val months = ChronoUnit.MONTHS.between(YearMonth.from(anchor), YearMonth.from(today))
        seed["templates"]?.let { one["templates"] = it.jsonObject }
        for ((key, value) in seed) when {
            key == "anchor" || key == "templates" -> Unit
            value is JsonObject -> one[key] = shift(value, days, months).jsonObject
            value is JsonArray -> db[key] = value.map { template(key, shift(it, days, months).jsonObject) }.toMutableList()
        }
    }

    private fun shift(e: JsonElement, days: Long, months: Long): JsonElement = when (e) {
        is JsonObject -> {
            val m = e.mapValues { shift(it.value, days, months) }.toMutableMap()
            val y = (e["year"] as? JsonPrimitive)?.intOrNull
            val mo = (e["month"] as? JsonPrimitive)?.intOrNull
            if (y != null && mo != null && mo in 1..12) YearMonth.of(y, mo).plusMonths(months).let {
                m["year"] = JsonPrimitive(it.year); m["month"] = JsonPrimitive(it.monthValue)
            }
            JsonObject(m)
        }
        is JsonArray -> JsonArray(e.map { shift(it, days, months) })
        is JsonPrimitive -> if (!e.isString) e else {
            val s = e.content
            when {
                MONTH.matches(s) -> JsonPrimitive(YearMonth.parse(s).plusMonths(months).toString())
                DATE.containsMatchIn(s) -> JsonPrimitive(LocalDate.parse(s.take(10)).plusDays(days).toString() + s.drop(10))
                else -> e
            }
        }
    }

    companion object {
        const val API = "/api/v0.2"
        private val DATE = Regex("^\\d{4}-\\d{2}-\\d{2}")
        private val MONTH = Regex("^\\d{4}-\\d{2}$")

        /** seed.json: the system property stub.backend.seed, else stubs/backend/ from the working directory or the build output. */
        fun defaultSeedFile(): File {
            System.getProperty("stub.backend.seed")?.let { return File(it) }
            val fromBuild = runCatching {
                File(StubBackend::class.java.protectionDomain.codeSource.location.toURI()).parentFile.parentFile
            }.getOrNull()
            return listOfNotNull(File("."), fromBuild).map { File(it, "stubs/backend/seed.json") }
                .firstOrNull { it.isFile } ?: fail(500, "stubs/backend/seed.json not found")
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val backend = StubBackend(
                port = args.getOrNull(0)?.toInt() ?: 8080,
                seedFile = args.getOrNull(1)?.let(::File) ?: defaultSeedFile(),
            ).start()
            println("Back-end stand-in at ${backend.url} (API ${backend.apiUrl}); Ctrl-C stops it")
            Thread.currentThread().join()
        }
    }
}

// -------------------------------------------------------------------- JSON helpers

fun JsonObject.prim(k: String) = (this[k] as? JsonPrimitive)?.takeIf { it !is JsonNull }
fun JsonObject.int(k: String): Int? = prim(k)?.intOrNull
fun JsonObject.long(k: String): Long? = prim(k)?.longOrNull
fun JsonObject.str(k: String): String? = prim(k)?.content
fun JsonObject.bool(k: String): Boolean? = prim(k)?.booleanOrNull
fun JsonObject.obj(k: String): JsonObject? = this[k] as? JsonObject
fun JsonObject.arr(k: String): List<JsonObject> = (this[k] as? JsonArray)?.filterIsInstance<JsonObject>().orEmpty()
fun JsonObject.with(vararg pairs: Pair<String, Any?>) = JsonObject(this + pairs.map { it.first to js(it.second) })

fun obj(vararg pairs: Pair<String, Any?>) = JsonObject(pairs.associate { it.first to js(it.second) })

/** Any plain value (maps, lists, numbers, text, dates) as JSON. */
fun js(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to js(it.value) })
    is Iterable<*> -> JsonArray(v.map(::js))
    else -> JsonPrimitive(v.toString())
}

fun b64(text: String) = b64(text.toByteArray())
fun b64(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

/** The claims of a JWT (its second, base64url part), or null when unreadable. */
fun decodeJwtPayload(token: String): JsonObject? = runCatching {
    Json.parseToJsonElement(Base64.getUrlDecoder().decode(token.split(".")[1].trimEnd('=')).decodeToString()).jsonObject
}.getOrNull()
