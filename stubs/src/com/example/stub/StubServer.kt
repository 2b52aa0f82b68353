/*
 * Stand-in for the real catalog and sign-in server (https://listen.example/), run in-process on
 * 127.0.0.1 by the tests and the start command. It serves every path of ValhallaRadioApi and
 * ValhallaAuth from its own small data file, stations.json next to this file: station search with
 * real filtering, sorting and paging, facets and counts computed from the data, now-playing
 * segments, Odin track and archive search, report and click (recorded), the device-code sign-in,
 * and a short generated 16-bit PCM WAV for every stream URL.
 *
 * Settings (JVM system properties):
 *   stub.guestSearchLimit  searches a guest (no Authorization header) may make before HTTP 429;
 *                          default 50, read on every search.
 *   stub.dataFile          path of the data file, when it is neither a class-path resource nor
 *                          found at stubs/src/com/example/stub/stations.json under the working dir.
 *
 * Sign-in: POST api/radio/auth/device/start hands out a code and the verification address
 * <base>activate?code=<userCode>; a GET of that address approves the code; POST
 * api/radio/auth/device/finish answers pending until then, then a token and a profile with the
 * non-paying tier "free". Any request with "Authorization: Bearer <token>" counts as signed in.
 */
package com.example.stub

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.PI
import kotlin.math.sin

object StubServer {

    /** One report (`station`, `token`) or click (`station`, `uuid`) as the stub received it. */
    data class Recorded(val station: String?, val detail: String?)

    private class DeviceCode(val deviceCode: String, val userCode: String, val expiresAtMs: Long) {
        @Volatile var approved = false
    }

    private val moshi = Moshi.Builder().build()
    private val mapAdapter = moshi.adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    )
    private val anyAdapter = moshi.adapter(Any::class.java).serializeNulls()

    private var server: HttpServer? = null
    private var baseUrl: String = ""

    private val guestSearches = AtomicInteger()
    private val devices = ConcurrentHashMap<String, DeviceCode>()
    private val nowPlayingPolls = ConcurrentHashMap<String, AtomicInteger>()

    /** Reports received, oldest first. */
    val reports: MutableList<Recorded> = CopyOnWriteArrayList()

    /** Clicks received, oldest first. */
    val clicks: MutableList<Recorded> = CopyOnWriteArrayList()

    /** Lifetime of a device code in seconds; tests may shorten it. */
    @Volatile var deviceCodeLifetimeSeconds: Int = 600

    /**
     * When set, device start and finish answer with this status and body instead, so tests can
     * see how the app takes a closed, failing or garbled sign-in service. reset() clears it.
     */
    @Volatile var signInOverride: Pair<Int, String>? = null

    private val data: Map<String, Any?> by lazy { mapAdapter.fromJson(readDataFile())!! }

    @Suppress("UNCHECKED_CAST")
    private val stations: List<Map<String, Any?>> by lazy { data["stations"] as List<Map<String, Any?>> }

    @Suppress("UNCHECKED_CAST")
    private val tracks: List<Map<String, Any?>> by lazy { data["tracks"] as List<Map<String, Any?>> }

    @Suppress("UNCHECKED_CAST")
    private val recordings: List<Map<String, Any?>> by lazy { data["recordings"] as List<Map<String, Any?>> }

    private val wav: ByteArray by lazy { generateWav(seconds = 1.0) }

    /**
     * Starts the server once per class loader on 127.0.0.1 (ephemeral port), sets the system
     * property valhalla.baseUrl to its base URL and returns that URL.
     */
    @Synchronized
    fun start(): String {
        if (server == null) {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            http.executor = Executors.newCachedThreadPool { r ->
                Thread(r, "stub-server").apply { isDaemon = true }
            }
            http.createContext("/") { exchange ->
                try {
                    handle(exchange)
                } catch (e: Exception) {
                    runCatching { send(exchange, 500, mapOf("error" to (e.message ?: e.toString()))) }
                } finally {
                    exchange.close()
                }
            }
            http.start()
            baseUrl = "http://127.0.0.1:${http.address.port}/"
            stations.size // load the data now, so a bad file fails here
            server = http
        }
        System.setProperty("valhalla.baseUrl", baseUrl)
        return baseUrl
    }

    /** Forgets recorded state: guest search counts, sign-ins, reports, clicks, now-playing polls. */
    fun reset() {
        guestSearches.set(0)
        devices.clear()
        reports.clear()
        clicks.clear()
        nowPlayingPolls.clear()
        signInOverride = null
        deviceCodeLifetimeSeconds = 600
    }

    /** Searches made without a token since the last reset. */
    fun guestSearchCount(): Int = guestSearches.get()

    // -------- routing --------

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.trimStart('/')
        // Anything under garbled/ answers 200 with a body that is not JSON (unreadable answers).
        if (path.startsWith("garbled/")) return sendText(ex, 200, "<html>not json</html>")
        val override = signInOverride
        if (override != null && path.startsWith("api/radio/auth/")) {
            ex.requestBody.readBytes()
            return sendText(ex, override.first, override.second)
        }
        val query = parseQuery(ex.requestURI.rawQuery)
        val method = ex.requestMethod.uppercase(Locale.ROOT)
        when {
            method == "GET" && path == "api/radio/starter" -> send(ex, 200, starter())
            method == "GET" && path == "api/radio/counts" -> send(ex, 200, counts())
            method == "GET" && path == "api/radio/facets" -> send(ex, 200, facets(stations))
            method == "GET" && path == "api/radio/search" -> search(ex, query)
            method == "GET" && path == "api/radio/now-playing" -> nowPlaying(ex, query["station"])
            method == "GET" && path == "api/radio/odin/search" -> odinSearch(ex, query)
            method == "GET" && path == "api/radio/archive/search" -> archiveSearch(ex, query)
            method == "POST" && path == "api/radio/report" -> record(ex, reports, "token")
            method == "POST" && path == "api/radio/click" -> record(ex, clicks, "uuid")
            method == "POST" && path == "api/radio/auth/device/start" -> deviceStart(ex)
            method == "POST" && path == "api/radio/auth/device/finish" -> deviceFinish(ex)
            method == "GET" && path == "activate" -> approve(ex, query["code"])
            method == "GET" && path.startsWith("stream/") -> stream(ex, path.removePrefix("stream/"))
            else -> send(ex, 404, mapOf("error" to "No such endpoint: $method /$path"))
        }
    }

    // -------- catalog --------

    private fun starter(): List<Map<String, Any?>> =
        stations.filter { isLive(it) }.sortedWith(sortOrder("top")).take(12).map(::out)

    private fun counts(): Map<String, Any?> = mapOf(
        "total" to stations.size,
        "states" to states(stations),
        "updatedAt" to "2026-01-01T00:00:00Z",
    )

    private fun search(ex: HttpExchange, q: Map<String, String>) {
        if (!signedIn(ex)) {
            val limit = System.getProperty("stub.guestSearchLimit")?.toIntOrNull() ?: 50
            if (guestSearches.incrementAndGet() > limit) {
                send(ex, 429, mapOf("error" to "Guest search limit reached. Sign in to keep searching."))
                return
            }
        }
        val text = q["q"]?.trim()?.lowercase(Locale.ROOT).orEmpty()
        val country = q["country"]?.trim()?.uppercase(Locale.ROOT)
        val countries = q["countries"]?.split(',')?.map { it.trim().uppercase(Locale.ROOT) }
            ?.filter { it.isNotEmpty() }?.toSet()
        val genre = q["genre"]?.trim()?.lowercase(Locale.ROOT)
        val tags = q["tags"]?.split(',')?.map { it.trim().lowercase(Locale.ROOT) }
            ?.filter { it.isNotEmpty() }
        val hifi = q["hifi"] == "1" || q["hifi"] == "true"
        val live = q["state"]?.lowercase(Locale.ROOT) == "live"
        val page = (q["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val limit = (q["limit"]?.toIntOrNull() ?: 30).coerceIn(1, 100)

        val matched = stations.filter { s ->
            (text.isEmpty() || listOf("name", "tags", "genre", "countryName", "place", "language")
                .any { str(s, it).lowercase(Locale.ROOT).contains(text) }) &&
                (country.isNullOrEmpty() || str(s, "country").equals(country, true)) &&
                (countries.isNullOrEmpty() || str(s, "country").uppercase(Locale.ROOT) in countries) &&
                (genre.isNullOrEmpty() || str(s, "genre").equals(genre, true) || genre in tagsOf(s)) &&
                (tags.isNullOrEmpty() || tagsOf(s).any { it in tags }) &&
                (!hifi || isHifi(s)) &&
                (!live || isLive(s))
        }.sortedWith(sortOrder(q["sort"] ?: "top"))

        val from = (page - 1) * limit
        val slice = if (from >= matched.size) emptyList() else matched.subList(from, minOf(matched.size, from + limit))
        send(ex, 200, mapOf(
            "total" to matched.size,
            "page" to page,
            "limit" to limit,
            "hasMore" to (from + slice.size < matched.size),
            "stations" to slice.map(::out),
            "facets" to facets(matched),
            "states" to states(matched),
        ))
    }

    private fun facets(list: List<Map<String, Any?>>): Map<String, Any?> {
        val countries = list.groupBy { str(it, "country") }.filterKeys { it.isNotEmpty() }
            .map { (code, group) -> mapOf("code" to code, "name" to str(group.first(), "countryName"), "count" to group.size) }
            .sortedWith(compareByDescending<Map<String, Any?>> { it["count"] as Int }.thenBy { it["name"] as String })
        val genres = list.groupBy { str(it, "genre") }.filterKeys { it.isNotEmpty() }
            .map { (name, group) -> mapOf("name" to name, "count" to group.size) }
            .sortedWith(compareByDescending<Map<String, Any?>> { it["count"] as Int }.thenBy { it["name"] as String })
        return mapOf("total" to list.size, "countries" to countries, "genres" to genres)
    }

    private fun states(list: List<Map<String, Any?>>): Map<String, Any?> = mapOf(
        "live" to list.count { stateOf(it) == "live" },
        "unverified" to list.count { stateOf(it) == "unverified" },
        "failed" to list.count { stateOf(it) == "failed" },
    )

    private fun sortOrder(sort: String): Comparator<Map<String, Any?>> = when (sort.lowercase(Locale.ROOT)) {
        "az" -> compareBy { str(it, "name").lowercase(Locale.ROOT) }
        "quality" -> compareByDescending<Map<String, Any?>> { isHifi(it) }
            .thenByDescending { int(it, "bitrate") }
            .thenBy { str(it, "name").lowercase(Locale.ROOT) }
        else -> compareByDescending<Map<String, Any?>> { int(it, "popularity") }
            .thenByDescending { int(it, "votes") }
            .thenBy { str(it, "name").lowercase(Locale.ROOT) }
    }

    private fun nowPlaying(ex: HttpExchange, key: String?) {
        val station = stations.firstOrNull { key != null && (it["uuid"] == key || it["id"] == key) }
        if (station == null) {
            send(ex, 404, mapOf("error" to "Unknown station"))
            return
        }
        @Suppress("UNCHECKED_CAST")
        val segments = station["nowPlaying"] as? List<Map<String, Any?>>
        if (segments.isNullOrEmpty()) {
            send(ex, 200, mapOf("available" to false, "stale" to false, "segment" to null))
            return
        }
        // Each poll moves on to the next segment, so a polling client sees the label change.
        val poll = nowPlayingPolls.getOrPut(str(station, "id")) { AtomicInteger() }.getAndIncrement()
        send(ex, 200, mapOf("available" to true, "stale" to false, "segment" to segments[poll % segments.size]))
    }

    private fun odinSearch(ex: HttpExchange, q: Map<String, String>) {
        val text = q["q"]?.trim().orEmpty()
        val limit = (q["limit"]?.toIntOrNull() ?: 24).coerceIn(1, 100)
        val found = tracks.filter { t ->
            text.isNotEmpty() && listOf("title", "artist", "album", "sourceLabel")
                .any { str(t, it).contains(text, ignoreCase = true) }
        }.take(limit).map { t ->
            t.mapValues { (k, v) -> if ((k == "streamUrl" || k == "url") && v is String) absolute(v) else v }
        }
        send(ex, 200, mapOf("query" to text, "results" to found, "count" to found.size))
    }

    private fun archiveSearch(ex: HttpExchange, q: Map<String, String>) {
        val text = q["q"]?.trim().orEmpty()
        val limit = (q["limit"]?.toIntOrNull() ?: 16).coerceIn(1, 100)
        val found = recordings.filter { r ->
            text.isNotEmpty() && listOf("title", "creator", "description", "identifier")
                .any { str(r, it).contains(text, ignoreCase = true) }
        }.take(limit)
        send(ex, 200, mapOf("query" to text, "recordings" to found, "count" to found.size))
    }

    private fun record(ex: HttpExchange, into: MutableList<Recorded>, detailKey: String) {
        val body = runCatching { mapAdapter.fromJson(ex.requestBody.readBytes().decodeToString()) }.getOrNull()
        val station = body?.get("station") as? String
        if (station.isNullOrBlank()) {
            send(ex, 400, mapOf("error" to "station is required"))
            return
        }
        into += Recorded(station, body[detailKey] as? String)
        send(ex, 200, mapOf("ok" to true))
    }

    // -------- sign-in --------

    private fun deviceStart(ex: HttpExchange) {
        ex.requestBody.readBytes()
        val deviceCode = "dev-" + UUID.randomUUID()
        val userCode = UUID.randomUUID().toString().replace("-", "").uppercase(Locale.ROOT).let {
            it.substring(0, 4) + "-" + it.substring(4, 8)
        }
        val lifetime = deviceCodeLifetimeSeconds
        devices[deviceCode] = DeviceCode(deviceCode, userCode, System.currentTimeMillis() + lifetime * 1000L)
        send(ex, 200, mapOf(
            "deviceCode" to deviceCode,
            "userCode" to userCode,
            "verificationUrl" to "${baseUrl}activate?code=$userCode",
            "interval" to 3,
            "expiresIn" to lifetime,
        ))
    }

    private fun approve(ex: HttpExchange, userCode: String?) {
        val device = devices.values.firstOrNull { it.userCode.equals(userCode?.trim(), ignoreCase = true) }
        if (device == null || device.expiresAtMs < System.currentTimeMillis()) {
            sendText(ex, 404, "<html><body><h1>Unknown or expired code</h1></body></html>")
            return
        }
        device.approved = true
        sendText(ex, 200, "<html><body><h1>Approved</h1><p>Your device is signed in. You can close this page.</p></body></html>")
    }

    private fun deviceFinish(ex: HttpExchange) {
        val body = runCatching { mapAdapter.fromJson(ex.requestBody.readBytes().decodeToString()) }.getOrNull()
        val device = devices[body?.get("deviceCode") as? String ?: ""]
        when {
            device == null -> send(ex, 400, mapOf("status" to "invalid", "error" to "Unknown device code."))
            device.expiresAtMs < System.currentTimeMillis() -> {
                devices.remove(device.deviceCode)
                send(ex, 410, mapOf("status" to "expired"))
            }
            !device.approved -> send(ex, 200, mapOf("status" to "authorization_pending"))
            else -> {
                devices.remove(device.deviceCode)
                send(ex, 200, mapOf(
                    "status" to "approved",
                    "token" to "stub-session-" + UUID.randomUUID(),
                    "handle" to "listener",
                    "displayName" to "Stub Listener",
                    "tier" to "free",
                    "owner" to false,
                ))
            }
        }
    }

    // -------- audio --------

    private fun stream(ex: HttpExchange, name: String) {
        if (name.startsWith("missing-") || !name.endsWith(".wav")) {
            sendText(ex, 404, "Stream not found")
            return
        }
        ex.responseHeaders.add("Content-Type", "audio/wav")
        if (ex.requestMethod.equals("HEAD", true)) {
            ex.sendResponseHeaders(200, -1)
            return
        }
        ex.sendResponseHeaders(200, wav.size.toLong())
        ex.responseBody.write(wav)
    }

    /** A 440 Hz tone, 16-bit PCM, 44.1 kHz stereo, in a plain RIFF/WAVE container. */
    private fun generateWav(seconds: Double): ByteArray {
        val rate = 44_100
        val channels = 2
        val frames = (rate * seconds).toInt()
        val dataSize = frames * channels * 2
        val buf = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN)
        buf.put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVE".toByteArray())
        buf.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(channels.toShort())
            .putInt(rate).putInt(rate * channels * 2).putShort((channels * 2).toShort()).putShort(16)
        buf.put("data".toByteArray()).putInt(dataSize)
        for (i in 0 until frames) {
            val sample = (sin(2 * PI * 440.0 * i / rate) * 0.25 * Short.MAX_VALUE).toInt().toShort()
            repeat(channels) { buf.putShort(sample) }
        }
        return buf.array()
    }

    // -------- helpers --------

    private fun signedIn(ex: HttpExchange): Boolean {
        val auth = ex.requestHeaders.getFirst("Authorization") ?: return false
        return auth.startsWith("Bearer ") && auth.removePrefix("Bearer ").isNotBlank()
    }

    private fun out(station: Map<String, Any?>): Map<String, Any?> = station
        .filterKeys { it != "nowPlaying" }
        .mapValues { (k, v) ->
            when {
                k == "url" && v is String && v.isNotEmpty() -> absolute(v)
                k == "urls" && v is List<*> -> v.map { absolute(it as String) }
                else -> v
            }
        }

    private fun absolute(path: String): String = if (path.startsWith("http")) path else baseUrl + path

    private fun str(m: Map<String, Any?>, key: String): String = (m[key] as? String).orEmpty()

    private fun int(m: Map<String, Any?>, key: String): Int = (m[key] as? Number)?.toInt() ?: 0

    private fun tagsOf(s: Map<String, Any?>): List<String> = str(s, "tags").split(',', ';', '|')
        .map { it.trim().lowercase(Locale.ROOT) }.filter { it.isNotEmpty() }

    private fun stateOf(s: Map<String, Any?>): String = when {
        str(s, "state").isNotEmpty() -> str(s, "state").lowercase(Locale.ROOT)
        s["verified"] == true -> "live"
        else -> "unverified"
    }

    private fun isLive(s: Map<String, Any?>): Boolean = stateOf(s) == "live"

    private fun isHifi(s: Map<String, Any?>): Boolean = s["hifi"] == true || int(s, "bitrate") >= 192

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&')
        .filter { it.isNotEmpty() }
        .associate { part ->
            val name = part.substringBefore('=')
            val value = part.substringAfter('=', "")
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun send(ex: HttpExchange, code: Int, body: Any?) {
        val bytes = anyAdapter.toJson(wholeNumbers(body)).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun sendText(ex: HttpExchange, code: Int, text: String) {
        val bytes = text.toByteArray()
        val type = when {
            text.startsWith("<") -> "text/html; charset=utf-8"
            text.startsWith("{") -> "application/json; charset=utf-8"
            else -> "text/plain"
        }
        ex.responseHeaders.add("Content-Type", type)
        // 0 would mean a chunked body to HttpServer; -1 is "no body".
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    /** The data file's numbers are read as doubles; whole ones go back out as integers. */
    private fun wholeNumbers(value: Any?): Any? = when (value) {
        is Double -> if (value % 1.0 == 0.0 && value < Long.MAX_VALUE) value.toLong() else value
        is Map<*, *> -> value.mapValues { wholeNumbers(it.value) }
        is List<*> -> value.map { wholeNumbers(it) }
        else -> value
    }

    private fun readDataFile(): String {
        StubServer::class.java.getResourceAsStream("stations.json")?.use { return it.readBytes().decodeToString() }
        val candidates = listOfNotNull(
            System.getProperty("stub.dataFile"),
            "stubs/src/com/example/stub/stations.json",
            "../stubs/src/com/example/stub/stations.json",
        )
        val file = candidates.map { File(it) }.firstOrNull { it.isFile }
            ?: error("Stub data file not found; set -Dstub.dataFile (tried ${candidates.joinToString()})")
        return file.readText()
    }
}
