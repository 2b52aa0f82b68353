package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import com.example.ui.App
import com.example.ui.awaitCatalog
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): the host's part under Robolectric, then MainActivity. Starts the
 * stub server on 127.0.0.1 and points the app's setting at it, registers the playback service for
 * the MediaController's bind, launches MainActivity, waits until the Tune tab has loaded, prints the
 * texts on screen and writes a screenshot to target/start-screen.png. Left out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppLauncher {
    private val app = App()

    @get:Rule
    val rules = app.rules

    @Test
    fun start() {
        val compose = app.compose
        compose.awaitCatalog()
        println("---- on screen ----")
        printTexts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        val shot = File("target/start-screen.png")
        shot.parentFile.mkdirs()
        val root = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        shot.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- screenshot: ${shot.absolutePath} ----")
    }

    private fun printTexts(node: SemanticsNode) {
        val texts = node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" }
        if (texts.isNotEmpty()) println(texts.joinToString(" "))
        node.children.forEach { printTexts(it) }
    }
}
