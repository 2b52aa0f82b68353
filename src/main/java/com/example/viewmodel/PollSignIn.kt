/*
 * Maps each answer from ValhallaAuth.finish onto UI state and, on success, a one-off message.
 * Every outcome except Pending clears signInBusy and ends the loop. A request error keeps
 * deviceStart, while an expired code or a Failed answer clears it.
 */
package com.example.viewmodel

import com.example.data.auth.ValhallaAuth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive

// Polls the device-code sign-in until it is confirmed, rejected, fails or the code runs out.
internal suspend fun RadioViewModel.pollSignIn(
    scope: CoroutineScope,
    firstCheckRightAway: Boolean,
    start: ValhallaAuth.DeviceStart,
) {
    // For example, intervalSeconds 5 gives a first wait of 5000 ms, or 0 when firstCheckRightAway
    // is set.
    var waitMs = if (firstCheckRightAway) 0L else start.intervalSeconds * 1000L
    // The deadline is fixed once from the wall clock and checked only at the top of the loop, so a
    // request that starts just before it can still complete afterwards.
    val deadline = System.currentTimeMillis() + start.expiresInSeconds * 1000L

    while (scope.isActive && System.currentTimeMillis() < deadline) {
        delay(waitMs)
        // Every check after the first waits the full interval.
        waitMs = start.intervalSeconds * 1000L
        val result = ValhallaAuth.finish(start.deviceCode)

        when (val finish = result.getOrNull()) {
            is ValhallaAuth.Finish.Pending -> _uiState.update { it.copy(signInBusy = true) }
            is ValhallaAuth.Finish.SignedIn -> {
                _uiState.update {
                    it.copy(
                        deviceStart = null,
                        signInBusy = false,
                        signInMessage = "Signed in as ${finish.session.label}.",
                    )
                }
                _messages.tryEmit("Signed in to radio.example")
                return
            }
            is ValhallaAuth.Finish.Expired -> {
                _uiState.update {
                    it.copy(
                        deviceStart = null,
                        signInBusy = false,
                        signInMessage = "The code expired. Start again for a fresh code.",
                    )
                }
                return
            }
            is ValhallaAuth.Finish.Failed -> {
                _uiState.update { it.copy(deviceStart = null, signInBusy = false, signInMessage = finish.message) }
                return
            }
            // A null value means the request itself failed rather than the server refusing. Unlike
            // Failed, deviceStart is kept, so the same code stays on screen.
            null -> {
                _uiState.update {
                    it.copy(
                        signInBusy = false,
                        signInMessage = result.exceptionOrNull()?.localizedMessage
                            ?: "radio.example did not answer. Try again in a moment.",
                    )
                }
                return
            }
        }
    }

    // This is reached when the deadline passes with only Pending answers, or when the scope stops
    // being active between checks. Either way the code is cleared as on Expired.
    _uiState.update {
        it.copy(
            deviceStart = null,
            signInBusy = false,
            signInMessage = "The code expired. Start again for a fresh code.",
        )
    }
}
