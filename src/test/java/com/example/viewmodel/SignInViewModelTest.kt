/*
 * Runs the device-code sign-in from start to finish. beginSignIn gets a code from StubServer
 * through StubProxy, the view model polls for the result, and the test approves the code by
 * fetching its verification address as a browser would. The other tests cover a code that expires
 * on StubServer's clock, a poll deadline reached on the fake clock, a service that answers 503,
 * and a refusal set through StubServer.signInOverride.
 */
package com.example.viewmodel

import com.example.data.auth.ValhallaAuth
import com.example.stub.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.URL

/**
 * Device-code sign-in through the view model, ValhallaAuth and the stub's device-code sign-in. PollSignIn's
 * deadline reads the wall clock, which Robolectric's fake clock drives for that one class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.example.viewmodel.PollSignInKt"])
class SignInViewModelTest {
    @get:Rule
    val host = ViewModelHost()

    /**
     * Starts sign-in, waits until the device code is in state, and returns it.
     */
    private fun RadioViewModel.startSignIn(): ValhallaAuth.DeviceStart {
        beginSignIn()
        host.await("a device code") { state.deviceStart != null }
        return state.deviceStart!!
    }

    @Test
    fun startApproveAndPollingSignIn() {
        val model = host.started()
        val start = model.startSignIn()
        assertTrue(start.userCode.isNotBlank())
        assertTrue(start.verificationUrl.endsWith("activate?code=${start.userCode}"))
        // StubServer's device start answers with an interval of 3 seconds.
        assertEquals(3, start.intervalSeconds)
        // Just over one interval passes, so at least one poll finds the code still pending.
        host.pass(3_100)
        assertNull(model.state.authSession)
        assertTrue(model.state.signInBusy)

        // A real HTTP GET of the verification address approves the code in StubServer.
        URL(start.verificationUrl).readBytes()
        host.await("the next poll") { model.state.authSession != null && !model.state.signInBusy }
        assertNull(model.state.deviceStart)
        assertEquals("Signed in as Stub Listener.", model.state.signInMessage)
        assertEquals(false, model.state.signInBusy)
        // The stub's tier does not pay, so sponsored cards stay.
        assertTrue(model.state.sponsoredCardsAllowed)

        model.signOut()
        assertNull(model.state.authSession)
        // Signing out also clears the token that ValhallaAuth holds.
        assertNull(ValhallaAuth.token())
    }

    @Test
    fun expiredCodeEndsTheSignIn() {
        // Set before the start, so the code handed out lives for one second; StubServer checks
        // expiry against the real wall clock.
        StubServer.deviceCodeLifetimeSeconds = 1
        val model = host.started()
        model.startSignIn()
        // The real sleep passes the lifetime, because the fake clock does not move StubServer's
        // expiry; the next poll then gets expired.
        Thread.sleep(1_100)
        host.await("the expiry", maxMs = 10_000) { model.state.deviceStart == null }
        assertEquals("The code expired. Start again for a fresh code.", model.state.signInMessage)
        assertNull(model.state.authSession)
    }

    @Test
    fun refusedSignInFailsAndAnUnreachableServiceKeepsTheCode() {
        val model = host.started()
        val start = model.startSignIn()

        // The proxy answers 503, and the code is kept so that a later check can still succeed.
        StubProxy.failing = true
        model.checkSignInNow()
        host.await("the failed check") { !model.state.signInBusy && model.state.signInMessage == "Service unavailable" }
        assertEquals(start, model.state.deviceStart)

        StubProxy.failing = false
        // Until the reset, StubServer answers every auth request with this body; a denied status
        // gives the cancelled message.
        StubServer.signInOverride = 200 to "{\"status\":\"denied\"}"
        model.checkSignInNow()
        host.await("the refusal") { model.state.deviceStart == null }
        assertEquals("Sign-in was cancelled.", model.state.signInMessage)
        assertNull(model.state.authSession)
    }

    @Test
    fun unapprovedCodeTimesOut() {
        // This time the view model's deadline ends the sign-in, on the fake clock that drives
        // PollSignIn's wall clock.
        StubServer.deviceCodeLifetimeSeconds = 60
        val model = host.started()
        model.startSignIn()
        // 58 s is short of the 60 s lifetime, so polling is still on.
        host.pass(58_000, step = 100)
        assertTrue(model.state.signInBusy)
        // 4 more seconds cross the deadline.
        host.pass(4_000, step = 100)
        host.await("the timeout") { !model.state.signInBusy }
        assertNull(model.state.deviceStart)
        assertEquals("The code expired. Start again for a fresh code.", model.state.signInMessage)
        assertNull(model.state.authSession)
    }
}
