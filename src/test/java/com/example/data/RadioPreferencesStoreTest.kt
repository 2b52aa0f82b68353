/*
 * Drives the write methods of RadioRepository and reads back what RadioPreferencesStore keeps in
 * radioDataStore. Each test starts from a cleared DataStore and a repository built in setUp. Every
 * read goes through stored(), a newly built store, so assertions check the store's read path
 * rather than anything the repository instance holds. The tests cover list order and
 * de-duplication, value clamping and defaults, and a corrupted JSON entry reading back as an empty
 * list.
 */
package com.example.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.example.data.model.RadioStation
import com.example.data.repository.RadioRepository
import com.example.data.storage.RadioPreferencesStore
import com.example.data.storage.radioDataStore
import com.example.stub.StubServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Likes, recents, the Odin queue, swipe skips and settings kept by the DataStore. */
@RunWith(RobolectricTestRunner::class)
class RadioPreferencesStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var repository: RadioRepository

    private val a = RadioStation(id = "a", name = "Alpha", url = "http://a/")
    private val b = RadioStation(id = "b", name = "Beta", url = "http://b/", tags = "jazz")
    private val c = RadioStation(id = "c", name = "Gamma", url = "http://c/")

    @Before
    fun setUp() = runBlocking {
        StubServer.start()
        // The DataStore is cleared before the repository is built, so each test starts from the
        // defaults, such as the 0.85 volume checked in settingsArePersisted.
        context.radioDataStore.edit { it.clear() }
        repository = RadioRepository(RadioPreferencesStore(context))
    }

    /** What a store made afresh (as after a restart) reads. */
    private suspend fun stored() = RadioPreferencesStore(context).prefsFlow.first()

    @Test
    fun likesRecentsQueueAndSkipsArePersisted() = runBlocking {
        // toggleLike returns true when it adds a like.
        assertTrue(repository.toggleLike(a))
        assertTrue(repository.toggleLike(b))
        // addLike on a station that is already liked leaves the list unchanged. The expected order
        // [b, a] shows that new likes go to the front.
        repository.addLike(a)
        assertEquals(listOf(b, a), stored().likedStations)
        // Toggling a liked station removes it and returns false.
        assertFalse(repository.toggleLike(b))
        assertEquals(listOf(a), stored().likedStations)

        repository.recordRecent(a)
        repository.recordRecent(b)
        repository.recordRecent(c)
        // A repeated station moves to the front instead of being added a second time: after a, b,
        // c, b the list reads b, c, a.
        repository.recordRecent(b)
        assertEquals(listOf("b", "c", "a"), stored().recentStations.map { it.id })
        repository.clearHistory()
        assertTrue(stored().recentStations.isEmpty())

        repository.addToOdinQueue(a)
        repository.addToOdinQueue(b)
        // The queue keeps insertion order and ignores a station that is already queued, so adding
        // a again still gives a, b, c.
        repository.addToOdinQueue(a)
        repository.addToOdinQueue(c)
        assertEquals(listOf("a", "b", "c"), stored().odinQueue.map { it.id })
        repository.removeFromOdinQueue("b")
        assertEquals(listOf("a", "c"), stored().odinQueue.map { it.id })
        repository.clearOdinQueue()
        assertTrue(stored().odinQueue.isEmpty())

        repository.markSwipeSkipped("a")
        repository.markSwipeSkipped("c")
        // Skipped swipe ids come back as a set, and resetSwipeDeck empties it.
        assertEquals(setOf("a", "c"), stored().skippedSwipeIds)
        repository.resetSwipeDeck()
        assertTrue(stored().skippedSwipeIds.isEmpty())
    }

    @Test
    fun settingsArePersisted() = runBlocking {
        assertEquals(0.85f, stored().volume)
        // 1.7 is above the range and reads back as 1, so the stored volume is clamped to at most
        // 1.
        repository.setVolume(1.7f)
        repository.setHideUnverified(true)
        repository.setShowHouseAds(false)
        repository.setThemeMode("DARK")
        repository.dismissHouseAd("ad-1")
        // Dismissing the same ad twice leaves one id, because dismissed ids are kept as a set.
        repository.dismissHouseAd("ad-1")
        val prefs = stored()
        assertEquals(1f, prefs.volume)
        assertTrue(prefs.hideUnverified)
        assertFalse(prefs.showHouseAds)
        assertEquals("DARK", prefs.themeMode)
        assertEquals(setOf("ad-1"), prefs.dismissedHouseAdIds)
        // The repository's userPrefs flow emits the same value that a freshly built store reads.
        assertEquals(prefs, repository.userPrefs.first())
    }

    @Test
    fun unreadableListsReadAsEmpty() = runBlocking {
        repository.toggleLike(a)
        // Malformed JSON is written straight under the liked-stations key, bypassing the
        // repository. The read that follows must give an empty list rather than throw.
        context.radioDataStore.edit {
            it[androidx.datastore.preferences.core.stringPreferencesKey("liked_stations_json")] = "[not json"
        }
        assertTrue(stored().likedStations.isEmpty())
    }
}
