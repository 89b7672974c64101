/*
 * Tests the Player tab against the radio server: the transport buttons (disabled until connected),
 * Stop-After, the volume slider, the STOP confirmation dialog and the playlist row buttons. Each
 * action is checked through the header text, the playlist rows or the view model's state only
 * after the server's answer has arrived. For that reason the tests wait for the expected result
 * instead of asserting right after a click.
 */
package com.solmevia.client

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @get:Rule(order = 0) val radio = radioStandIn()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The transport buttons are found by content description. STOP is found by its text instead.
     */
    private fun boton(nombre: String) = rule.onNodeWithContentDescription(nombre).performClick()

    /** The header shows [titulo] once the playlist row with the same title is there too. */
    private fun esperarTitulo(titulo: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(titulo).fetchSemanticsNodes().size == 2 }

    @Test
    fun transportButtonsDriveTheServerAndTheHeaderFollows() {
        rule.onNodeWithContentDescription("Play").assertIsNotEnabled()
        rule.onNodeWithText("STOP").assertIsNotEnabled()
        rule.conectar(radio)
        boton("Play")
        rule.esperarTexto("▶ Reproduciendo")
        esperarTitulo("Amanecer en la costa")
        // "0:01 / 2:05" shows the position has started advancing through the first song.
        rule.esperarTexto("0:01 / 2:05")
        boton("Pausa")
        rule.esperarTexto("⏸ Pausado")
        boton("Play")
        rule.esperarTexto("▶ Reproduciendo")
        boton("Skip")
        esperarTitulo("Brisa de verano")
        // Only the total is matched, because the elapsed part of Brisa de verano's position keeps
        // changing.
        rule.esperarTexto("/ 3:20", substring = true)
        boton("Stop")
        rule.esperarTexto("⏹ Detenido")
    }

    @Test
    fun stopAfterEndsPlaybackWithTheCurrentFile() {
        rule.conectar(radio)
        rule.esperarTexto("Playlist (4)")
        // Index 3 is the fourth row, Jingle corto. After Stop-After, playback stops with that same
        // title still in the header.
        rule.onAllNodesWithContentDescription("Reproducir")[3].performClick()
        esperarTitulo("Jingle corto")
        boton("Stop-After")
        rule.esperarTexto("⏹ Detenido")
        esperarTitulo("Jingle corto")
    }

    @Test
    fun theVolumeSliderSendsTheNewVolume() {
        rule.conectar(radio)
        // The slider is the only node with a SetProgress action. The value 40 comes back from the
        // server as upvol 40 and is shown as 40%.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(40f) }
        rule.waitUntil(10_000) { rule.vm.estadoPlayer.value.upvol == 40 }
        rule.onNodeWithText("40%").assertIsDisplayed()
    }

    @Test
    fun stopGeneralAsksFirstAndOnlyConfirmarStops() {
        rule.conectar(radio)
        boton("Play")
        rule.esperarTexto("▶ Reproduciendo")
        rule.onNodeWithText("STOP").performClick()
        rule.onNodeWithText("Detener la reproducción en TODAS las zonas.").assertIsDisplayed()
        rule.onNodeWithText("Cancelar").performClick()
        // A position of 2 seconds or more shows that playback kept running after Cancelar.
        rule.waitUntil(10_000) { rule.vm.estadoPlayer.value.posicion_secs >= 2 }
        rule.onNodeWithText("▶ Reproduciendo").assertIsDisplayed()
        rule.onNodeWithText("STOP").performClick()
        rule.onNodeWithText("Confirmar").performClick()
        rule.esperarTexto("⏹ Detenido")
    }

    @Test
    fun playlistRowsPlayMoveAndRemoveOnTheServer() {
        rule.conectar(radio)
        rule.esperarTexto("Playlist (4)")
        rule.esperarJuntos("Amanecer en la costa", "▶")
        // Row 2 is Cumbia del puerto. While it plays, its row shows ▶ instead of a number, and
        // Amanecer en la costa shows 1 again.
        rule.onAllNodesWithContentDescription("Reproducir")[2].performClick()
        esperarTitulo("Cumbia del puerto")
        rule.esperarJuntos("Cumbia del puerto", "▶")
        rule.esperarJuntos("Amanecer en la costa", "1")
        // Bajar on row 0 gives Brisa, Amanecer, Cumbia, Jingle. Subir on row 3 then gives Brisa,
        // Amanecer, Jingle, Cumbia, so Jingle corto becomes row 3.
        rule.onAllNodesWithContentDescription("Bajar")[0].performClick()
        rule.esperarJuntos("Brisa de verano", "1")
        rule.esperarJuntos("Amanecer en la costa", "2")
        rule.onAllNodesWithContentDescription("Subir")[3].performClick()
        rule.esperarJuntos("Jingle corto", "3")
        rule.esperarJuntos("Cumbia del puerto", "▶")
        // Removing row 0, Brisa de verano, leaves the three titles in exactly the order that the
        // final assertEquals expects.
        rule.onAllNodesWithContentDescription("Eliminar")[0].performClick()
        rule.esperarTexto("Playlist (3)")
        rule.esperarJuntos("Amanecer en la costa", "1")
        assertEquals(listOf("Amanecer en la costa", "Jingle corto", "Cumbia del puerto"), rule.vm.playlist.value.map { it.titulo })
    }
}
