package com.example.viewmodel

import android.app.Application
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.media3.common.Player
import androidx.media3.session.MediaSession
import androidx.test.core.app.ApplicationProvider
import com.example.data.auth.ValhallaAuth
import com.example.data.storage.radioDataStore
import com.example.player.RadioPlaybackService
import com.example.player.ServiceBinding
import com.example.stub.StubServer
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URL
import java.net.URLDecoder
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/**
 * The host's part for view-model tests: the stub server with fresh records, an empty preferences
 * store (the DataStore lives as long as the class loader), no session, and the playback service
 * registered for the controller's bind. [start] makes a RadioViewModel the way the activity's
 * ViewModelProvider does; [restart] clears it (onCleared) and makes a new one over the same stores.
 */
class ViewModelHost : ExternalResource() {
    val app: Application = ApplicationProvider.getApplicationContext()
    private var service: ServiceController<RadioPlaybackService>? = null
    private var store: ViewModelStore? = null
    /** For collectors a test starts on the main thread; cancelled after each test. */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun before() {
        StubProxy.start()
        StubServer.reset()
        StubProxy.reset()
        ValhallaAuth.signOut()
        runBlocking { app.radioDataStore.edit { it.clear() } }
        service = ServiceBinding.register()
    }

    override fun after() {
        scope.cancel()
        store?.clear()
        service?.destroy()
        ValhallaAuth.signOut()
        StubProxy.reset()
    }

    /** The player inside the playback service. */
    val player: Player get() = (service!!.get().sessions.first() as MediaSession).player

    fun start(): RadioViewModel {
        store?.clear()
        val next = ViewModelStore()
        store = next
        return ViewModelProvider(next, ViewModelProvider.AndroidViewModelFactory(app))[RadioViewModel::class.java]
    }

    /** Starts the view model and waits until page 1 is in. */
    fun started(): RadioViewModel = start().also { model ->
        await("start-up") { !model.uiState.value.isLoadingCatalog && model.uiState.value.page == 1 && model.uiState.value.hasMore }
    }

    /** Clears the running view model, as leaving the app does, and starts a new one. */
    fun restart(): RadioViewModel = start()

    /** Advances the fake clock in 20 ms steps (letting real I/O run) until [done]; fails after [maxMs]. */
    fun await(what: String, maxMs: Long = 20_000, done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        var waited = 0L
        looper.idle()
        while (!done()) {
            if (waited >= maxMs) throw AssertionError("Timed out waiting for $what")
            looper.idleFor(Duration.ofMillis(20))
            Thread.sleep(2)
            waited += 20
        }
    }

    /** Lets [ms] of fake time pass in [step] ms steps, with real I/O running in between. */
    fun pass(ms: Long, step: Long = 20) {
        val looper = shadowOf(Looper.getMainLooper())
        var waited = 0L
        while (waited < ms) {
            val next = minOf(step, ms - waited)
            looper.idleFor(Duration.ofMillis(next))
            Thread.sleep(2)
            waited += next
        }
    }
}

val RadioViewModel.state: RadioMainUiState get() = uiState.value

/**
 * Sits between the app and the stub (the app's valhalla.baseUrl points here): records every
 * catalog request, and answers 503 while [failing], as a server that is down does.
 */
object StubProxy {
    /** Path and decoded query of each request, oldest first. */
    data class Request(val path: String, val query: Map<String, String>)

    val requests: MutableList<Request> = CopyOnWriteArrayList()
    @Volatile var failing = false
    /** While set, each request waits for it to open, as a slow answer does. */
    @Volatile var gate: CountDownLatch? = null
    private var base: String? = null

    fun searches(): List<Map<String, String>> = requests.filter { it.path == "api/radio/search" }.map { it.query }

    fun reset() {
        requests.clear()
        failing = false
        gate?.countDown()
        gate = null
    }

    @Synchronized
    fun start(): String {
        base?.let { System.setProperty("valhalla.baseUrl", it); return it }
        val target = StubServer.start()
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { ex ->
            try {
                val uri: URI = ex.requestURI
                val query = uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
                }
                requests += Request(uri.rawPath.trimStart('/'), query)
                gate?.await()
                if (failing) {
                    val body = "{\"error\":\"Service unavailable\"}".toByteArray()
                    ex.sendResponseHeaders(503, body.size.toLong())
                    ex.responseBody.write(body)
                    return@createContext
                }
                val conn = URL(target + uri.rawPath.trimStart('/') + (uri.rawQuery?.let { "?$it" } ?: ""))
                    .openConnection() as HttpURLConnection
                conn.requestMethod = ex.requestMethod
                ex.requestHeaders.forEach { (name, values) ->
                    if (name.equals("Authorization", true) || name.equals("Content-Type", true)) {
                        conn.setRequestProperty(name, values.first())
                    }
                }
                val body = ex.requestBody.readBytes()
                if (body.isNotEmpty()) {
                    conn.doOutput = true
                    conn.outputStream.use { it.write(body) }
                }
                val code = conn.responseCode
                val answer = (if (code >= 400) conn.errorStream else conn.inputStream)?.use { it.readBytes() } ?: ByteArray(0)
                conn.contentType?.let { ex.responseHeaders.add("Content-Type", it) }
                ex.sendResponseHeaders(code, if (answer.isEmpty()) -1 else answer.size.toLong())
                ex.responseBody.write(answer)
            } finally {
                ex.close()
            }
        }
        http.executor = Executors.newCachedThreadPool()
        http.start()
        val url = "http://127.0.0.1:${http.address.port}/"
        base = url
        System.setProperty("valhalla.baseUrl", url)
        return url
    }
}
