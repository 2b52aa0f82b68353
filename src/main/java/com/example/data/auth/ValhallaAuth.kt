/*
 * Runs a device-code sign-in against a remote service and keeps the resulting session both in
 * memory and in an encrypted store. attach must run first, so that the store exists and any saved
 * token is restored into the state flow; without it, sign-ins still update the state but are not
 * persisted. start posts a JSON request and returns the codes to show the user. finish is then
 * polled with the device code until it gives a terminal result, and on success save writes the
 * token, the profile and the flow together. Request bodies and the stored profile are built by
 * hand through jsonValue, while responses are read through Moshi adapters.
 */
package com.example.data.auth

import android.content.Context
import android.os.Build
import com.example.data.api.ValhallaApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Device-code sign-in for subscribers.
 *
 * Flow:
 *   1. [start] asks the server for a short user code + verification URL.
 *   2. The UI shows the code and the user approves it on the website.
 *   3. [finish] is polled until the server has issued a session token. On
 *      success, the token and profile are kept in the [EncryptedTokenStore].
 */
object ValhallaAuth {

    const val DEFAULT_BASE_URL = "https://listen.example/"
    private val startUrl get() = "${ValhallaApiClient.baseUrl}api/radio/auth/device/start"
    private val finishUrl get() = "${ValhallaApiClient.baseUrl}api/radio/auth/device/finish"
    private val webUrl get() = ValhallaApiClient.baseUrl

    /**
     * Null until attach runs. Every write goes through a safe call, so any write made before
     * attach is silently skipped.
     */
    @Volatile private var store: EncryptedTokenStore? = null

    private val _state = MutableStateFlow<AuthSession?>(null)

    /** Live session. `null` while signed out or not yet restored. */
    val state: StateFlow<AuthSession?> = _state.asStateFlow()

    /**
     * Attaches the encrypted store and restores any already-stored session.
     * Only the first call has an effect.
     */
    fun attach(context: Context) {
        if (store != null) return
        val s = EncryptedTokenStore(context)
        store = s
        // The token and profile are stored as separate entries and the profile never carries the
        // token, so the restored session takes its token from this read.
        val existingToken = s.readToken()
        if (!existingToken.isNullOrBlank()) {
            // A missing or unreadable profile still gives a signed-in session holding only the
            // token, with no handle or tier and with owner false.
            val session = runCatching {
                s.readProfile()?.let { decodeSession(it) }
            }.getOrNull()
            _state.value = AuthSession(
                token = existingToken,
                handle = session?.handle,
                displayName = session?.displayName,
                tier = session?.tier,
                owner = session?.isOwner == true,
            )
        }
    }

    /** Returns the current session token, or null when there is none. */
    fun token(): String? = _state.value?.token?.takeIf { it.isNotBlank() }

    /** The current session, or null when signed out. */
    fun session(): AuthSession? = _state.value

    /** Launch the device-code flow. Returns a [DeviceStart] describing where
     *  the user must approve; failures come back as a failed [Result]. */
    suspend fun start(): Result<DeviceStart> = withContext(Dispatchers.IO) {
        runCatching {
            // The device label goes through jsonValue so that a quote or backslash in the device
            // name cannot break the JSON body.
            val body = "{\"client\":\"radio-valhalla-android\",\"label\":${jsonValue(deviceLabel())}}"
                .toRequestBody(JSON_MEDIA)
            val req = Request.Builder().url(startUrl).post(body).build()
            ValhallaApiClient.okHttpClient.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                // Checked before isSuccessful, so these two codes give a fixed message instead of
                // readError's text.
                if (resp.code == 404 || resp.code == 501) {
                    throw AuthException("Sign-in is not open on listen.example yet.")
                }
                if (!resp.isSuccessful) {
                    throw AuthException(readError(text, resp.code))
                }
                // An unparsable body and a null result from the adapter both end in the same
                // AuthException.
                val parsed = runCatching { startAdapter.fromJson(text) }.getOrNull()
                    ?: throw AuthException(
                        "The sign-in service sent an answer we could not read."
                    )
                val code = parsed.deviceCode?.takeIf { it.isNotBlank() }
                // When the server omits the user code, the device code itself is shown to the
                // user.
                val userCode = parsed.userCode?.takeIf { it.isNotBlank() } ?: code
                if (code.isNullOrBlank() || userCode.isNullOrBlank()) {
                    throw AuthException("The sign-in service did not send a code.")
                }
                // Any value not starting with "http", including a missing URL, falls back to the
                // base site.
                val url = parsed.verificationUrl?.takeIf { it.startsWith("http") } ?: webUrl
                // Server timing values are clamped. An interval of 1 becomes 3 and a missing one
                // becomes 5, while an expiry of 7200 becomes 3600 and a missing one becomes 900.
                DeviceStart(
                    deviceCode = code,
                    userCode = userCode,
                    verificationUrl = url,
                    intervalSeconds = (parsed.interval ?: 5).coerceIn(3, 60),
                    expiresInSeconds = (parsed.expiresIn ?: 900).coerceIn(60, 3600),
                )
            }
        }
    }

    /** Polls the server once. [Finish.SignedIn] carries the new session once
     *  the server has approved. [Finish.Pending] means keep polling.
     *  [Finish.Expired] means the short code expired and the flow must restart. */
    suspend fun finish(deviceCode: String): Result<Finish> = withContext(Dispatchers.IO) {
        runCatching {
            val body = "{\"client\":\"radio-valhalla-android\",\"deviceCode\":${jsonValue(deviceCode)}}"
                .toRequestBody(JSON_MEDIA)
            val req = Request.Builder().url(finishUrl).post(body).build()
            ValhallaApiClient.okHttpClient.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                if (resp.code == 404 || resp.code == 501) {
                    throw AuthException("Sign-in is not open on listen.example yet.")
                }
                // Gone and timeout statuses end the flow as Expired rather than as an error, and
                // they are checked before the success test.
                if (resp.code == 410 || resp.code == 408) return@use Finish.Expired
                if (!resp.isSuccessful) {
                    throw AuthException(readError(text, resp.code))
                }
                // A missing token is not an error at this point, because the status field decides
                // whether polling continues.
                val parsed = runCatching { finishAdapter.fromJson(text) }.getOrNull()
                val token = parsed?.token?.takeIf { it.isNotBlank() }
                if (parsed == null || token == null) {
                    when (parsed?.status?.lowercase()) {
                        // An unreadable body or a missing status counts as pending, so the caller
                        // keeps polling. An unknown status becomes Failed only when the server
                        // sent an error text; otherwise it too stays Pending.
                        null, "authorization_pending", "pending", "waiting" -> Finish.Pending
                        "expired" -> Finish.Expired
                        "denied", "rejected" -> Finish.Failed("Sign-in was cancelled.")
                        else -> parsed?.error?.let { Finish.Failed(it) } ?: Finish.Pending
                    }
                } else {
                    val session = AuthSession(
                        token = token,
                        handle = parsed.handle,
                        displayName = parsed.displayName,
                        tier = parsed.tier,
                        owner = parsed.owner,
                    )
                    // Persisting before returning means the state flow already holds the session
                    // by the time the caller sees SignedIn.
                    save(session)
                    Finish.SignedIn(session)
                }
            }
        }
    }

    /** Remove the stored session. Does not contact the server. */
    fun signOut() {
        // Clears both stored entries and the flow. If attach never ran, only the in-memory state
        // is reset.
        store?.writeToken(null)
        store?.writeProfile(null)
        _state.value = null
    }

    // -------- internals --------

    private fun save(session: AuthSession) {
        // The token is written first, then the profile, and the flow is updated last, so observers
        // only see a session that has already been stored.
        store?.writeToken(session.token)
        store?.writeProfile(encodeSession(session))
        _state.value = session
    }

    private fun encodeSession(s: AuthSession): String = buildString {
        append('{')
        append("\"handle\":").append(jsonValue(s.handle))
        append(",\"displayName\":").append(jsonValue(s.displayName))
        append(",\"tier\":").append(jsonValue(s.tier))
        // Writes isOwner rather than the raw flag, so a session whose tier grants ownership is
        // stored with owner true. For example, tier "Admin" with owner false encodes as
        // "owner":true.
        append(",\"owner\":").append(s.isOwner)
        append('}')
    }

    /**
     * Returns a session with an empty token on any failure; attach supplies the real token from
     * the separately stored entry.
     */
    private fun decodeSession(json: String): AuthSession = runCatching {
        @Suppress("UNCHECKED_CAST")
        val map = ValhallaApiClient.moshi.adapter(Map::class.java).fromJson(json) as? Map<String, Any?>
        map?.let {
            AuthSession(
                token = "",
                handle = it["handle"] as? String,
                displayName = it["displayName"] as? String,
                tier = it["tier"] as? String,
                owner = it["owner"] as? Boolean == true,
            )
        }
    }.getOrNull() ?: AuthSession()

    private fun deviceLabel(): String {
        val maker = Build.MANUFACTURER?.takeIf { it.isNotBlank() } ?: "Android"
        val model = Build.MODEL?.takeIf { it.isNotBlank() } ?: "phone"
        // A maker "Acme" and model "X1" give "Acme X1"; anything longer is cut to 60 characters.
        return "$maker $model".take(60)
    }

    private fun jsonValue(value: String?): String {
        if (value == null) return "null"
        // Backslashes are escaped before quotes so that the backslashes added for quotes are not
        // doubled. Newlines become spaces, and a null value is written as the bare JSON null.
        return "\"" + value
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", " ") + "\""
    }

    /**
     * Used by both start and finish, reading any error body through the FinishResponse adapter
     * since only its error field matters. A non-blank server message wins over the status-code
     * text, so a 429 with error "slow down" returns "slow down".
     */
    private fun readError(body: String, code: Int): String {
        val parsed = runCatching { finishAdapter.fromJson(body) }.getOrNull()
        val msg = parsed?.error?.takeIf { it.isNotBlank() }
        return when {
            msg != null -> msg
            code == 401 || code == 403 -> "Sign-in was refused. Check the account on listen.example."
            code == 429 -> "Too many tries. Wait a minute and try again."
            else -> "listen.example did not answer ($code). Try again in a moment."
        }
    }

    // -------- models --------

    data class DeviceStart(
        val deviceCode: String,
        val userCode: String,
        val verificationUrl: String,
        val intervalSeconds: Int,
        val expiresInSeconds: Int,
    )

    /**
     * SignedIn, Expired and Failed end the flow, while Pending means finish should be called
     * again.
     */
    sealed class Finish {
        data class SignedIn(val session: AuthSession) : Finish()
        object Pending : Finish()
        object Expired : Finish()
        data class Failed(val message: String) : Finish()
    }

    data class AuthSession(
        val token: String = "",
        val handle: String? = null,
        val displayName: String? = null,
        val tier: String? = null,
        val owner: Boolean = false,
    ) {
        /**
         * Tier comparisons ignore case and a null tier matches nothing, so tier "ADMIN" makes
         * isOwner true even when owner is false.
         */
        val isOwner: Boolean get() = owner || tier.equals("owner", true) || tier.equals("admin", true)
        /**
         * Every owner also counts as a subscriber, whatever the tier.
         */
        val isSubscriber: Boolean
            get() = isOwner ||
                tier.equals("subscriber", true) ||
                tier.equals("premium", true) ||
                tier.equals("pro", true) ||
                tier.equals("paid", true)
        /**
         * Falls back from display name to handle to a fixed text, skipping blank values at each
         * step.
         */
        val label: String get() = displayName?.takeIf { it.isNotBlank() }
            ?: handle?.takeIf { it.isNotBlank() }
            ?: "Signed in"
    }

    private data class StartResponse(
        val deviceCode: String? = null,
        val userCode: String? = null,
        val verificationUrl: String? = null,
        val interval: Int? = null,
        val expiresIn: Int? = null,
        val error: String? = null,
    )

    private data class FinishResponse(
        val status: String? = null,
        val token: String? = null,
        val handle: String? = null,
        val displayName: String? = null,
        val tier: String? = null,
        val owner: Boolean = false,
        val error: String? = null,
    )

    /**
     * These are initialized together with the object, so they exist before start or finish can
     * run.
     */
    private val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()
    private val startAdapter = ValhallaApiClient.moshi.adapter(StartResponse::class.java)
    private val finishAdapter = ValhallaApiClient.moshi.adapter(FinishResponse::class.java)

    /**
     * Thrown inside runCatching in start and finish, so callers receive it as a failed Result
     * carrying its message.
     */
    class AuthException(message: String) : Exception(message)
}
