/*
 * Tests the connection bar's form over the LAN to the radio server and through the relay by server
 * ID. It uses an empty compose rule, so each test launches MainActivity itself. Launching twice in
 * one test checks that the host and port from the first connection are back in the form on the
 * next start. A wrong token, a closed port and an unknown ID each end in an error line that
 * Cancelar clears. The last test checks that the form keeps only digits in the port and the server
 * ID.
 */
package com.solmevia.client

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import java.net.ServerSocket
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectionTest {
    @get:Rule(order = 0) val radio = radioStandIn()
    /**
     * The relay's route pairs ID 12345678 with the radio server's port. It reads radio.puerto, so
     * it relies on the radio rule, at order 0, having started first.
     */
    @get:Rule(order = 1) val relay = StandIn { listOf("stubs/relay.py", "--route", "12345678=127.0.0.1:${radio.puerto}") }
    /**
     * This rule launches no activity. ActivityScenario.launch does that in each test, and use
     * closes the activity at the end of its block.
     */
    @get:Rule(order = 2) val rule = createEmptyComposeRule()

    @Test
    fun lanConnectsShowsThePlaylistAndTheSettingsComeBackOnTheNextStart() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.conectarLan(radio.puerto)
            rule.esperarTexto("● Conectado  v1.0-stand-in")
            rule.esperarTexto("Playlist (4)")
            rule.onNodeWithText("Amanecer en la costa").assertIsDisplayed()
            rule.onNodeWithText("Desconectar").performClick()
            rule.onNodeWithText("● Desconectado").assertIsDisplayed()
        }
        // Nothing is typed into the form on this second launch: Conectar works only if the first
        // run's host and port are already there.
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("● Desconectado").performClick()
            rule.onNodeWithText("127.0.0.1").assertIsDisplayed()
            rule.onNodeWithText("${radio.puerto}").assertIsDisplayed()
            rule.onNodeWithText("Conectar").performClick()
            rule.esperarTexto("● Conectado  v1.0-stand-in")
        }
    }

    @Test
    fun aWrongTokenAndAClosedPortShowTheErrorUntilCancelled() {
        // Binding to port 0 takes a free port, and closing the socket at once leaves that port
        // with no listener, so connecting to it fails.
        val cerrado = ServerSocket(0).use { it.localPort }
        ActivityScenario.launch(MainActivity::class.java).use {
            for ((puerto, token) in listOf(radio.puerto to "otro", cerrado to TOKEN)) {
                rule.conectarLan(puerto, token)
                // Only the start of the error line is matched: ✗, the host and port, and a dash.
                // The reason that follows differs between a wrong token and a closed port.
                rule.esperarTexto("✗ 127.0.0.1:$puerto — ", substring = true)
                rule.onNodeWithText("Cancelar").performClick()
                rule.onNodeWithText("● Desconectado").assertIsDisplayed()
            }
        }
    }

    @Test
    fun theRelayConnectsByServerIdAndReportsAnUnknownId() {
        // The property is set before the launch below, so the relay address points at the relay
        // rule's port.
        System.setProperty("gradio.relay.url", "ws://127.0.0.1:${relay.puerto}/ws")
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.conectarRelay("99999999")
            rule.esperarTexto("✗ ID 99999999: servidor 99999999 no registrado")
            rule.onNodeWithText("Cancelar").performClick()
            rule.onNodeWithText("● Desconectado").performClick()
            rule.onNodeWithText("ID del servidor (8 dígitos)").performTextReplacement("12345678")
            rule.onNodeWithText("Conectar").performClick()
            rule.esperarTexto("● Conectado  v1.0-stand-in")
            rule.esperarTexto("Playlist (4)")
        }
    }

    @Test
    fun theFormKeepsThePortAndTheServerIdToDigits() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("● Desconectado").performClick()
            rule.modoRelay(false)
            // Only digits are kept, so "7a7:b" becomes "77".
            rule.onNodeWithText("Puerto").performTextReplacement("7a7:b")
            rule.onNodeWithText("77").assertIsDisplayed()
            rule.modoRelay(true)
            val id = rule.onNodeWithText("ID del servidor (8 dígitos)")
            id.performTextReplacement("12345678")
            // Each of these replacements leaves "12345678": the dash is dropped, and a ninth digit
            // is not kept.
            id.performTextReplacement("1234-5678")
            id.performTextReplacement("123456789")
            rule.onNodeWithText("12345678").assertIsDisplayed()
        }
    }
}
