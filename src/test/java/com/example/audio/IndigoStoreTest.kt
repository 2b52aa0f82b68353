/*
 * Checks how IndigoStore saves and loads IndigoSettings and the remembered volume for each output
 * in SharedPreferences. A full save comes back equal to what sanitised() makes of the saved
 * settings, which include out-of-range values such as treble at 30 dB. A raw stored string is
 * written straight into the "indigo_engine" preferences to show that bad entries are dropped one
 * at a time, and that a preset's curve is used when no bands are stored.
 */
package com.example.audio

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IndigoStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun savedSettingsLoadBack() {
        val settings = IndigoSettings(
            toneBassDb = 4.5f, toneMidDb = -2f, toneTrebleDb = 30f,
            eqEnabled = true, eqPreset = IndigoEqPreset.VOCAL, eqBandsDb = listOf(1f, -2.5f, 3f, 0f, 12f),
            evenVolume = false, spatialEnabled = false, width = 0.8f, room = 0.3f,
            mono = true, balance = -0.25f, headphoneLimit = 0.6f,
        )
        IndigoStore.save(context, settings)

        assertEquals(settings.sanitised(), IndigoStore.load(context))
    }

    @Test
    fun unparsableEntriesFallBack() {
        assertEquals(IndigoSettings(), IndigoStore.load(context))

        // Every entry except mono=true is unusable or unknown. The bands "1,x,3" keep 1 and 3 and
        // are padded with zeros to five bands.
        storeRaw("toneBass=loud;eqEnabled=yes;eqPreset=NOPE;eqBands=1,x,3;mono=true;width;=9;limit=0.5=")
        assertEquals(
            IndigoSettings(mono = true, eqBandsDb = listOf(1f, 3f, 0f, 0f, 0f)),
            IndigoStore.load(context),
        )

        // Without stored bands the chosen preset's curve is used.
        storeRaw("eqEnabled=true;eqPreset=BASS_BOOST")
        assertEquals(IndigoEqPreset.BASS_BOOST.bandsDb, IndigoStore.load(context).eqBandsDb)
    }

    @Test
    fun volumeIsRememberedPerOutput() {
        // 1.3 is saved but read back as 1f, so the stored level is held to at most 1. Nothing was
        // saved for Bluetooth, so its read gives null.
        IndigoStore.saveDeviceVolume(context, OutputDevice(OutputKind.WIRED, "").levelKey, 1.3f)
        IndigoStore.saveDeviceVolume(context, OutputDevice.Speaker.levelKey, 0.4f)

        assertEquals(1f, IndigoStore.deviceVolume(context, "wired"))
        assertEquals(0.4f, IndigoStore.deviceVolume(context, "speaker"))
        assertNull(IndigoStore.deviceVolume(context, "bluetooth"))
    }

    private fun storeRaw(value: String) {
        // commit() writes synchronously, so the raw string is in place before the next load reads
        // it.
        context.getSharedPreferences("indigo_engine", Context.MODE_PRIVATE)
            .edit().putString("settings", value).commit()
    }
}
