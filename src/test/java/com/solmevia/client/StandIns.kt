package com.solmevia.client

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.rules.ExternalResource

const val TOKEN = "secreto"

/** Runs a stand-in of stubs/ (its script and options) on a free port of 127.0.0.1 for each test. */
class StandIn(private val argumentos: () -> List<String>) : ExternalResource() {
    private lateinit var proceso: Process
    var puerto = 0
        private set

    override fun before() {
        proceso = ProcessBuilder(listOf("/usr/bin/python3") + argumentos() + listOf("--port", "0"))
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        puerto = proceso.inputStream.bufferedReader().readLine().trim().toInt()
    }

    override fun after() {
        proceso.destroy()
    }
}

fun radioStandIn() = StandIn { listOf("stubs/radio_server.py", "--token", TOKEN) }

fun ComposeTestRule.esperarTexto(texto: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(texto, substring).fetchSemanticsNodes().isNotEmpty() }

/** Selects a tab of the bottom bar. */
fun ComposeTestRule.pestana(nombre: String) =
    onNode(hasText(nombre) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()

/** Fills the connection bar's LAN form with 127.0.0.1 and presses Conectar. */
fun ComposeTestRule.conectarLan(puerto: Int, token: String = TOKEN) {
    onNodeWithText("● Desconectado").performClick()
    onNodeWithText("IP servidor").performTextReplacement("127.0.0.1")
    onNodeWithText("Puerto").performTextReplacement("$puerto")
    onNodeWithText("Contraseña / token").performTextReplacement(token)
    onNodeWithText("Conectar").performClick()
}

/** Switches the connection bar to "Internet (relay)", fills server ID and token, presses Conectar. */
fun ComposeTestRule.conectarRelay(id: String, token: String = TOKEN) {
    onNodeWithText("● Desconectado").performClick()
    onNode(isToggleable()).performClick()
    onNodeWithText("ID del servidor (8 dígitos)").performTextReplacement(id)
    onNodeWithText("Contraseña / token").performTextReplacement(token)
    onNodeWithText("Conectar").performClick()
}
