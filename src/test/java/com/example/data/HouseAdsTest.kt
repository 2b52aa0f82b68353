/*
 * Checks HouseAds against its bundled feed and against hand-written JSON. The first test loads the
 * feed through the Robolectric application context and calls pick with a growing set of excluded
 * ids: each placement yields an ad, an excluded id is passed over, and excluding every id leaves
 * null. The second test gives parse a mix of entries and a broken string, and expects the
 * surviving ids in input order and an empty list for input it cannot read.
 */
package com.example.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.ads.HouseAds
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The bundled house-ad feed: one ad per placement, dismissed ones skipped. */
@RunWith(RobolectricTestRunner::class)
class HouseAdsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun bundledFeedGivesOneAdPerPlacement() = runBlocking {
        val ads = HouseAds.load(context)
        assertTrue(ads.isNotEmpty())
        assertTrue(ads.all { it.active && it.url!!.startsWith("https://") })

        val tune = HouseAds.pick(ads, HouseAds.PLACEMENT_TUNE, emptySet())!!
        val nowPlaying = HouseAds.pick(ads, HouseAds.PLACEMENT_NOW_PLAYING, emptySet())!!
        assertTrue(HouseAds.PLACEMENT_TUNE in tune.placements)
        assertTrue(HouseAds.PLACEMENT_NOW_PLAYING in nowPlaying.placements)
        // Excluding the ad just picked must still return a different one, so the feed must hold a
        // second ad that pick accepts for the tune placement.
        val next = HouseAds.pick(ads, HouseAds.PLACEMENT_TUNE, setOf(tune.id))!!
        assertTrue(next.id != tune.id)
        assertNull(HouseAds.pick(ads, HouseAds.PLACEMENT_TUNE, ads.map { it.id }.toSet()))
    }

    @Test
    fun parseKeepsOnlyActiveCompleteHttpsAds() {
        val json = """{"ads":[
            {"id":"ok","headline":"Fine","url":"https://x.example/"},
            {"id":"plain","headline":"No link"},
            {"id":"http","headline":"Insecure","url":"http://x.example/"},
            {"id":"off","headline":"Off","active":false},
            {"id":"","headline":"No id"},
            {"id":"blank","headline":" "}]}"""
        // Of the six entries, only "ok" and "plain" are expected: the http link, the inactive ad,
        // the empty id and the blank headline are dropped, while an ad with no url at all is kept.
        assertEquals(listOf("ok", "plain"), HouseAds.parse(json).map { it.id })
        assertTrue(HouseAds.parse("{oops").isEmpty())
    }
}
