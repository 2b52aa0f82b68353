/*
 * Checks the car-facing browse tree and playback served by RadioPlaybackService. The first test
 * writes a library snapshot with CarStationCatalog and connects a Media3 MediaBrowser to the
 * service through a SessionToken. It then walks the tree: the root, its four sections in order,
 * one browsable node per place, the playable stations under a place, and the liked favourites. It
 * then sends only a media id and checks that the service resolves it to the stream URL served by
 * the stub server and reaches READY. The second test decodes the artwork tiles generated for two
 * stations and compares their pixels.
 */
package com.example.car

import android.app.Application
import android.content.ComponentName
import android.graphics.BitmapFactory
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.MediaBrowser
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionToken
import androidx.test.core.app.ApplicationProvider
import com.example.data.model.RadioStation
import com.example.player.RadioPlaybackService
import com.example.player.ServiceBinding
import com.example.player.ServiceBinding.idleUntil
import com.example.stub.StubServer
import com.google.common.util.concurrent.ListenableFuture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CarBrowsingTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var service: ServiceController<RadioPlaybackService>
    private var browser: MediaBrowser? = null

    @Before
    fun setUp() {
        // The service is registered so the browser's bind can reach it. tearDown releases the
        // browser before destroying the service.
        service = ServiceBinding.register()
    }

    @After
    fun tearDown() {
        browser?.release()
        service.destroy()
    }

    private fun <T> ListenableFuture<T>.await(): T {
        // idleUntil must report the future done before get() is called; otherwise get() would
        // block the thread that has to run the work.
        assertTrue(idleUntil { isDone })
        return get()
    }

    /**
     * Each stream URL is built on the base returned by StubServer.start(), so playback reads from
     * the local stub server.
     */
    private fun station(id: String, place: String) =
        RadioStation(id = id, name = "Station $id", url = StubServer.start() + "stream/$id.wav", place = place)

    @Test
    fun carBrowserListsTheWrittenCatalogAndPlaysAStation() {
        val bergen = station("fjord-jazz", "Bergen")
        val oslo = station("oslo-klassisk", "Oslo")
        // Oslo is both liked and listed, so it should appear under the Oslo place and again under
        // the favourites section.
        CarStationCatalog.write(app, CarLibrarySnapshot(liked = listOf(oslo), stations = listOf(bergen, oslo)))
        val token = SessionToken(app, ComponentName(app, RadioPlaybackService::class.java))
        val car = MediaBrowser.Builder(app, token).buildAsync().await().also { browser = it }

        val root = car.getLibraryRoot(null).await().value!!
        assertEquals(CarSections.ROOT, root.mediaId)
        fun children(id: String) = car.getChildren(id, 0, 100, null).await().value!!
        assertEquals(
            listOf(CarSections.HOME, CarSections.FRESH, CarSections.STATIONS, CarSections.LIBRARY),
            children(root.mediaId).map { it.mediaId }
        )
        val places = children(CarSections.STATIONS)
        assertEquals(listOf("Bergen", "Oslo"), places.map { it.mediaMetadata.title.toString() })
        assertTrue(places.all { it.mediaMetadata.isBrowsable == true })
        // By the assertion above, places[1] is the Oslo node. single() fails unless exactly one
        // station sits under it.
        val inOslo = children(places[1].mediaId).single()
        assertEquals(oslo.id, inOslo.mediaId)
        assertEquals(true, inOslo.mediaMetadata.isPlayable)
        assertEquals(listOf(oslo.id), children(CarSections.LIBRARY_FAVOURITES).map { it.mediaId })

        // The car sends only the chosen id; the service finds the stream.
        val player = (service.get().sessions.first() as MediaSession).player
        val states = mutableListOf<Int>()
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) { states += playbackState }
        })
        // The item carries no URI, so reaching READY depends on the service looking the id up in
        // the written catalog.
        car.setMediaItem(MediaItem.Builder().setMediaId(oslo.id).build())
        car.prepare()
        car.play()
        assertTrue(idleUntil { Player.STATE_READY in states })
        assertEquals(oslo.url, player.currentMediaItem?.localConfiguration?.uri.toString())
    }

    @Test
    fun carTilesAreOneSolidColourThatDiffersByStation() {
        fun tile(station: RadioStation) = CarStationCatalog.itemFor(station)!!.mediaMetadata.artworkData!!
            .let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        val first = tile(station("fjord-jazz", "Bergen"))
        val second = tile(station("oslo-klassisk", "Oslo"))

        assertEquals(CarStationCatalog.ARTWORK_PX, first.width)
        // The top-left pixel is compared with the middle of the right edge, a check that the tile
        // is one colour across.
        assertEquals(first.getPixel(0, 0), first.getPixel(first.width - 1, first.height / 2))
        // The same corner pixel of another station's tile must differ, so the colour depends on
        // the station.
        assertNotEquals(first.getPixel(0, 0), second.getPixel(0, 0))
    }
}
