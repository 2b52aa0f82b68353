/*
 * Reports whether the system spatializer is available and enabled. Both queries answer false
 * wherever the spatializer cannot be obtained.
 */
package com.example.audio

import android.content.Context
import android.media.AudioManager
import android.media.Spatializer
import android.os.Build
import androidx.annotation.RequiresApi

class PlatformSpatial(context: Context) {
    private val appContext = context.applicationContext

    fun isSupported(): Boolean {
        val spatializer = spatializer() ?: return false
        return spatializer.isAvailable
    }

    fun isEnabled(): Boolean {
        val spatializer = spatializer() ?: return false
        return spatializer.isEnabled
    }

    private fun spatializer(): Spatializer? {
        // The Spatializer API exists only from API 32, so older systems return null before it is
        // touched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2) return null
        return spatializerApi()
    }

    @RequiresApi(32)
    private fun spatializerApi(): Spatializer? {
        // A missing AudioManager service also yields null, which both queries turn into false.
        val manager = appContext.getSystemService(AudioManager::class.java) ?: return null
        return manager.spatializer
    }
}
