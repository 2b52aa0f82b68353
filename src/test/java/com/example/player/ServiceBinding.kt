package com.example.player

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/**
 * The host's part under Robolectric: creates [RadioPlaybackService] and hands its binder to the
 * application, so the MediaController that RadioPlaybackController (or a MediaBrowser) builds can
 * bind it. Call once per test before the first connect; destroy the returned controller at the end.
 */
object ServiceBinding {
    fun register(): ServiceController<RadioPlaybackService> {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val service = Robolectric.buildService(RadioPlaybackService::class.java).create()
        val binder = service.get().onBind(Intent(MediaSessionService.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, RadioPlaybackService::class.java),
            binder
        )
        return service
    }

    /** Advances the fake clock in 10 ms steps until [done] or [maxMs] have passed; returns [done]. */
    fun idleUntil(maxMs: Long = 5_000, done: () -> Boolean): Boolean {
        val looper = shadowOf(Looper.getMainLooper())
        var waited = 0L
        while (!done() && waited < maxMs) {
            looper.idleFor(Duration.ofMillis(10))
            // The player loads on its own threads in real time.
            Thread.sleep(1)
            waited += 10
        }
        return done()
    }
}
