/*
 * Launches MainActivity with no server and checks how it starts: the connection bar reads
 * disconnected, the Player tab shows an empty playlist, and each tab shows its own prompt to
 * connect.
 */
package com.solmevia.client

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsDisconnectedOnPlayerAndEveryTabOpensItsScreen() {
        rule.onNodeWithText("● Desconectado").assertIsDisplayed()
        rule.onNodeWithText("Playlist (0)").assertIsDisplayed()
        // Player is visited last, after all the other tabs, so the loop also checks that returning
        // to the first tab brings its content back.
        listOf(
            "Búsqueda" to "Conectate para buscar audio",
            "Parrilla" to "Conectate para ver la parrilla",
            "Botonera" to "Conectate para ver la botonera",
            "Pautaje" to "Conectate para ver pautaje",
            "Comercios" to "Conectate para controlar comerciales y eventos",
            "Reportes" to "Conectate para ver reportes",
            "Player" to "Playlist (0)",
        ).forEach { (tab, texto) ->
            rule.pestana(tab)
            rule.onNodeWithText(texto).assertIsDisplayed()
        }
    }
}
