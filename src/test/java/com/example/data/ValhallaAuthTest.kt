/*
 * Drives the device-code sign-in of ValhallaAuth against StubServer. start returns a verification
 * URL and a device code; finish is polled with the code and returns Pending, SignedIn, Expired or
 * Failed. ValhallaAuth is a single shared object, so setUp and tearDown call detach, which uses
 * reflection to null its store field and clear its _state flow. setUp then attaches it to the
 * application context again. StubServer.signInOverride and deviceCodeLifetimeSeconds force status
 * codes, bodies and expiry, so the tests can check how each answer is mapped to a result or a
 * message.
 */
package com.example.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.api.ValhallaApiClient
import com.example.data.auth.EncryptedTokenStore
import com.example.data.auth.ValhallaAuth
import com.example.data.auth.ValhallaAuth.Finish
import com.example.data.repository.RadioRepository
import com.example.data.storage.RadioPreferencesStore
import com.example.stub.StubServer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Device-code sign-in through ValhallaAuth, EncryptedTokenStore and the stub's stand-in. */
@RunWith(RobolectricTestRunner::class)
class ValhallaAuthTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        StubServer.start()
        StubServer.reset()
        // detach runs before attach, so a session saved by an earlier test starts out only in the
        // store.
        detach()
        ValhallaAuth.attach(context)
    }

    @After
    fun tearDown() {
        StubServer.reset()
        // The first test sets a guest limit of zero; clearing it here keeps that limit from
        // reaching other test classes.
        System.clearProperty("stub.guestSearchLimit")
        detach()
    }

    @Test
    fun deviceSignInStoresTheSessionAndAttachRestoresIt() = runBlocking {
        val start = ValhallaAuth.start().getOrThrow()
        assertTrue(start.verificationUrl.startsWith(ValhallaApiClient.baseUrl))
        // Before the verification URL is opened, polling reports Pending.
        assertEquals(Finish.Pending, ValhallaAuth.finish(start.deviceCode).getOrThrow())

        // Opening the verification URL with the shared OkHttp client approves the code on
        // StubServer, so the next poll returns SignedIn.
        open(start.verificationUrl)
        val signedIn = ValhallaAuth.finish(start.deviceCode).getOrThrow() as Finish.SignedIn
        // A successful finish publishes the session on state and makes token() return its token.
        assertEquals(signedIn.session, ValhallaAuth.state.value)
        assertEquals("Stub Listener", signedIn.session.label)
        assertFalse(signedIn.session.isSubscriber)
        assertEquals(signedIn.session.token, ValhallaAuth.token())

        // Stored encrypted: the token is readable through the store but not in the raw file.
        val raw = context.getSharedPreferences("valhalla_auth", Context.MODE_PRIVATE).all.values.joinToString()
        // Every value in the valhalla_auth shared preferences is joined into one string; the plain
        // token must not appear in it, yet EncryptedTokenStore reads it back.
        assertFalse(raw.contains(signedIn.session.token))
        assertEquals(signedIn.session.token, EncryptedTokenStore(context).readToken())

        // A new process: attach restores the session from the store.
        detach()
        // detach clears both the in-memory session and the store reference, so token() is null
        // until attach reads the session back.
        assertNull(ValhallaAuth.token())
        ValhallaAuth.attach(context)
        assertEquals(signedIn.session, ValhallaAuth.state.value)

        // Signed in, the client sends the token, so the guest limit no longer applies.
        System.setProperty("stub.guestSearchLimit", "0")
        val repository = RadioRepository(RadioPreferencesStore(context))
        assertTrue(repository.searchStations(query = "jazz").isSuccess)
        // signOut clears the stored token and profile. The same repository's next search then
        // fails, because the zero limit now applies to a guest.
        ValhallaAuth.signOut()
        assertNull(EncryptedTokenStore(context).readToken())
        assertNull(EncryptedTokenStore(context).readProfile())
        assertTrue(repository.searchStations(query = "jazz").isFailure)
    }

    @Test
    fun expiredCodesEndTheFlow() = runBlocking {
        // A lifetime of zero plus a short sleep makes the code already expired at the first poll.
        StubServer.deviceCodeLifetimeSeconds = 0
        val start = ValhallaAuth.start().getOrThrow()
        Thread.sleep(5)
        assertEquals(Finish.Expired, ValhallaAuth.finish(start.deviceCode).getOrThrow())

        // A 408 status maps to Expired, a denied status to Failed with a fixed message, and a body
        // that is not JSON to Pending. None of these sets a session, so state stays null.
        StubServer.signInOverride = 408 to ""
        assertEquals(Finish.Expired, ValhallaAuth.finish("any").getOrThrow())
        StubServer.signInOverride = 200 to """{"status":"denied"}"""
        assertEquals(Finish.Failed("Sign-in was cancelled."), ValhallaAuth.finish("any").getOrThrow())
        StubServer.signInOverride = 200 to "<html>not json</html>"
        assertEquals(Finish.Pending, ValhallaAuth.finish("any").getOrThrow())
        assertNull(ValhallaAuth.state.value)
    }

    @Test
    fun serviceErrorsBecomeFailuresWithMessages() = runBlocking {
        // 501 and 404 give the same not-open message, from start and from finish alike.
        StubServer.signInOverride = 501 to ""
        assertEquals("Sign-in is not open on listen.example yet.", ValhallaAuth.start().exceptionOrNull()?.message)
        StubServer.signInOverride = 404 to ""
        assertEquals("Sign-in is not open on listen.example yet.", ValhallaAuth.finish("x").exceptionOrNull()?.message)
        // An error field in a 500 body becomes the message as it stands.
        StubServer.signInOverride = 500 to """{"error":"maintenance"}"""
        assertEquals("maintenance", ValhallaAuth.start().exceptionOrNull()?.message)
        StubServer.signInOverride = 429 to ""
        assertEquals("Too many tries. Wait a minute and try again.", ValhallaAuth.finish("x").exceptionOrNull()?.message)
        // A 200 answer that cannot be parsed, or that parses but has no device code, fails start
        // with its own message.
        StubServer.signInOverride = 200 to "<html>not json</html>"
        assertEquals("The sign-in service sent an answer we could not read.", ValhallaAuth.start().exceptionOrNull()?.message)
        StubServer.signInOverride = 200 to """{"verificationUrl":"https://x.example/"}"""
        assertEquals("The sign-in service did not send a code.", ValhallaAuth.start().exceptionOrNull()?.message)

        // An unknown code is the server's own error.
        StubServer.signInOverride = null
        // With the override cleared, StubServer's own error for an unknown code comes through as
        // the message.
        assertEquals("Unknown device code.", ValhallaAuth.finish("nope").exceptionOrNull()?.message)
    }

    private fun open(url: String) {
        // use closes the response, and any status other than 200 fails the test.
        ValhallaApiClient.okHttpClient.newCall(Request.Builder().url(url).build()).execute().use {
            assertEquals(200, it.code)
        }
    }

    /** Forgets the attached store and the in-memory session, as a fresh process would. */
    private fun detach() {
        // Reflection reaches the private fields store and _state by name, so renaming either field
        // breaks these tests at run time, not at compile time.
        ValhallaAuth::class.java.getDeclaredField("store").apply { isAccessible = true }.set(ValhallaAuth, null)
        @Suppress("UNCHECKED_CAST")
        (ValhallaAuth::class.java.getDeclaredField("_state").apply { isAccessible = true }
            .get(ValhallaAuth) as MutableStateFlow<ValhallaAuth.AuthSession?>).value = null
    }
}
