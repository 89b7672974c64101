/*
 * Shared test helpers: a JUnit resource runs a Python server script for each test and reads the
 * port it chose, and Compose test extensions wait for text, match nodes by row position, pick tabs
 * and fill the connection bar's LAN or relay form. The connect helpers open the form from its
 * disconnected label, set the mode switch, fill the fields and press Conectar, so they expect an
 * app that is not yet connected; conectar then waits for the connected label.
 */
package com.solmevia.client

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.solmevia.client.ui.viewmodel.MainViewModel
import org.junit.rules.ExternalResource

const val TOKEN = "secreto"

/** Runs a stand-in of stubs/ (its script and options) on a free port of 127.0.0.1 for each test. */
class StandIn(private val argumentos: () -> List<String>) : ExternalResource() {
    private lateinit var proceso: Process
    var puerto = 0
        private set

    override fun before() {
        // Passing port 0 lets the script pick a free port, and its stderr goes to the test's own
        // stderr.
        proceso = ProcessBuilder(listOf("/usr/bin/python3") + argumentos() + listOf("--port", "0"))
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        // Blocks until the script prints its first stdout line, which must be the port number
        // alone; anything else makes toInt throw and fails the test before it runs.
        puerto = proceso.inputStream.bufferedReader().readLine().trim().toInt()
    }

    override fun after() {
        // Stopping the process after every test gives each test a fresh server.
        proceso.destroy()
    }
}

fun radioStandIn() = StandIn { listOf("stubs/radio_server.py", "--token", TOKEN) }

fun ComposeTestRule.esperarTexto(texto: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(texto, substring).fetchSemanticsNodes().isNotEmpty() }

/** Nodes in the same list row as a node showing [texto]: their heights overlap. */
fun ComposeTestRule.enLaFilaDe(texto: String): SemanticsMatcher {
    // Row bounds are read once, when the matcher is built, so the reference row must already be on
    // screen.
    val filas = onAllNodesWithText(texto).fetchSemanticsNodes().map { it.boundsInRoot }
    // Two vertical ranges overlap when each starts above the other's end; a label spanning 100 to
    // 140 matches a button spanning 110 to 150 but not one spanning 140 to 180.
    return SemanticsMatcher("en la fila de '$texto'") { n -> filas.any { n.boundsInRoot.top < it.bottom && it.top < n.boundsInRoot.bottom } }
}

/** Waits until [otro] shows in the row of [texto] (a playlist row's number or ▶ beside its title). */
fun ComposeTestRule.esperarJuntos(texto: String, otro: String) =
    waitUntil(10_000) { onAllNodes(hasText(otro) and enLaFilaDe(texto)).fetchSemanticsNodes().isNotEmpty() }

/** The view model that MainActivity holds. */
val AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>.vm
    get() = ViewModelProvider(activity)[MainViewModel::class.java]

/** A button with neither text nor description (an icon-only button whose icon has none). */
val botonSinNombre = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and
    SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and
    SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)

/** Selects a tab of the bottom bar. */
fun ComposeTestRule.pestana(nombre: String) =
    onNode(hasText(nombre) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()

/** Sets the form's LAN / Internet (relay) switch: the saved settings may have left it either way. */
fun ComposeTestRule.modoRelay(relay: Boolean) {
    // Clicks only when the switch is in the wrong state: asking for relay looks for a switch that
    // is off, asking for LAN for one that is on.
    if (onAllNodes(isToggleable() and if (relay) isOff() else isOn()).fetchSemanticsNodes().isNotEmpty()) {
        // onNode fails unless exactly one toggleable node is on screen.
        onNode(isToggleable()).performClick()
    }
}

/** Fills the connection bar's LAN form with 127.0.0.1 and presses Conectar. */
fun ComposeTestRule.conectarLan(puerto: Int, token: String = TOKEN) {
    onNodeWithText("● Desconectado").performClick()
    modoRelay(false)
    onNodeWithText("IP servidor").performTextReplacement("127.0.0.1")
    onNodeWithText("Puerto").performTextReplacement("$puerto")
    onNodeWithText("Contraseña / token").performTextReplacement(token)
    onNodeWithText("Conectar").performClick()
}

/** Switches the connection bar to "Internet (relay)", fills server ID and token, presses Conectar. */
fun ComposeTestRule.conectarRelay(id: String, token: String = TOKEN) {
    onNodeWithText("● Desconectado").performClick()
    modoRelay(true)
    onNodeWithText("ID del servidor (8 dígitos)").performTextReplacement(id)
    onNodeWithText("Contraseña / token").performTextReplacement(token)
    onNodeWithText("Conectar").performClick()
}

/** Connects over LAN to the radio stand-in and waits for the bar to say so. */
fun ComposeTestRule.conectar(radio: StandIn) {
    conectarLan(radio.puerto)
    esperarTexto("● Conectado", substring = true)
}
