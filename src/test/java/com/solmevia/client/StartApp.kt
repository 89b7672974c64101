/*
 * Launches MainActivity under Robolectric with native graphics and, when system properties ask for
 * it, first connects through the LAN or relay form. It then draws the window's decor view into a
 * bitmap and writes it as a PNG, printing the path.
 */
package com.solmevia.client

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: Robolectric is the Android host here. It launches MainActivity on a
 * phone-sized screen and saves its window as a PNG (path from -Dgradio.screenshot, printed).
 * With -Dgradio.port=PORT (and -Dgradio.token) it first connects over LAN to 127.0.0.1:PORT, with
 * -Dgradio.relay.id=ID (and -Dgradio.relay.url) through the relay. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val token = System.getProperty("gradio.token", TOKEN)
        System.getProperty("gradio.port")?.let { rule.conectarLan(it.toInt(), token) }
        System.getProperty("gradio.relay.id")?.let { rule.conectarRelay(it, token) }
        // Waits only when a connection was requested; without one, the screenshot shows the
        // disconnected bar.
        if (System.getProperty("gradio.port") != null || System.getProperty("gradio.relay.id") != null) {
            rule.esperarTexto("● Conectado", substring = true)
            // The playlist follows the connection (a server with an empty one leaves it at 0).
            runCatching { rule.waitUntil(3_000) { rule.onAllNodesWithText("Playlist (0)").fetchSemanticsNodes().isEmpty() } }
        }
        rule.waitForIdle()
        val vista = rule.activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which is why waitForIdle runs first.
        val bmp = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
        vista.draw(Canvas(bmp))
        // Without the property this is target/screenshot.png under the working directory;
        // absoluteFile makes the printed path complete.
        val png = File(System.getProperty("gradio.screenshot") ?: "target/screenshot.png").absoluteFile
        png.parentFile?.mkdirs()
        // PNG is lossless, so the quality value of 100 has no effect.
        png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $png")
    }
}
