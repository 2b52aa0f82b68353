/*
 * Plain placeholder artwork for stations without a logo, drawn at run time: one square of a solid
 * colour taken from the station, so that different stations get different tiles.
 */
package com.example.art

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.example.data.model.RadioStation
import java.io.ByteArrayOutputStream
import kotlin.math.abs

object FallbackArtwork {
    /**
     * PNG bytes of a [px] × [px] tile; empty when drawing or encoding fails, which callers check.
     */
    fun pngBytes(station: RadioStation, px: Int): ByteArray = runCatching {
        val bitmap = Bitmap.createBitmap(px.coerceAtLeast(1), px.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawColor(colorFor(station))
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        bitmap.recycle()
        out.toByteArray()
    }.getOrDefault(ByteArray(0))

    /**
     * The id, or the name when the id is empty, picks the hue, so the same station always gets the
     * same colour.
     */
    private fun colorFor(station: RadioStation): Int {
        val hue = abs((station.id.ifEmpty { station.name }).hashCode() % 360).toFloat()
        return Color.HSVToColor(floatArrayOf(hue, 0.55f, 0.62f))
    }
}
