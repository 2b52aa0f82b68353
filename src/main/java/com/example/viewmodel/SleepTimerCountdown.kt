/*
 * Counts a sleep timer down in UI state once a second, then pauses playback, clears the countdown
 * and posts a message.
 */
package com.example.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive

internal suspend fun RadioViewModel.runSleepTimer(scope: CoroutineScope, seconds: Int) {
    var remaining = seconds
    while (remaining > 0 && scope.isActive) {
        delay(1_000)
        remaining -= 1
        _uiState.update { it.copy(sleepSecondsLeft = remaining) }
    }
    // If the scope is cancelled early, playback keeps running. A seconds value of 0 or less pauses
    // playback at once.
    if (scope.isActive) {
        playbackController.pause()
        _uiState.update { it.copy(sleepSecondsLeft = null) }
        _messages.tryEmit("Sleep timer paused playback")
    }
}
