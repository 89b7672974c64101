/*
 * Tests the Botonera tab against the radio server script, which is started by the radio rule
 * before the activity launches and reads a temporary copy of the data file. One test presses a
 * button and checks that the Player tab plays it. Another edits the copy and checks that Recargar
 * shows the change. A third presses a button whose file is missing and checks that the error
 * reaches the snackbar.
 */
package com.solmevia.client

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BotoneraTest {
    /** A copy of the stand-in's data file, which it reads anew for each botonera request. */
    private val datos = File.createTempFile("botonera", ".json").apply {
        // The data is copied so a test can edit it without changing stubs/data.json. JUnit makes a
        // new instance of the class for each test, so every test starts from an unedited copy.
        writeText(File("stubs/data.json").readText())
        deleteOnExit()
    }

    /**
     * Order 0 makes this rule outer to the activity rule, so the server is already running when
     * MainActivity launches and still running when it closes.
     */
    @get:Rule(order = 0) val radio = StandIn { listOf("stubs/radio_server.py", "--token", TOKEN, "--data", datos.path) }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun theServersButtonsShowAndPressingOnePlaysItsFile() {
        rule.conectar(radio)
        rule.pestana("Botonera")
        listOf("Jingle", "Noticias", "Botón 3", "Sin archivo").forEach { rule.esperarTexto(it) }
        rule.onNodeWithText("Noticias").performClick()
        rule.pestana("Player")
        rule.esperarTexto("▶ Reproduciendo")
        rule.esperarTexto("Noticias cabecera")
    }

    @Test
    fun refreshReloadsTheButtonsFromTheServer() {
        rule.conectar(radio)
        rule.pestana("Botonera")
        rule.esperarTexto("Noticias")
        // Only the quoted name is replaced, so a longer title that merely contains the word, such
        // as "Noticias cabecera", is left as it is.
        datos.writeText(datos.readText().replace("\"Noticias\"", "\"Noticias 9 AM\""))
        rule.onNodeWithContentDescription("Recargar").performClick()
        rule.esperarTexto("Noticias 9 AM")
    }

    @Test
    fun aServerErrorShowsAsASnackbar() {
        rule.conectar(radio)
        rule.pestana("Botonera")
        rule.esperarTexto("Sin archivo")
        rule.onNodeWithText("Sin archivo").performClick()
        rule.esperarTexto("Error: archivo no encontrado: Perdido.wav")
    }
}
