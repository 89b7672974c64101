/*
 * Tests the Búsqueda tab. A query sent to the server lists its matches with their durations, each
 * result row can place its song at the start or the end of the playlist, and the Player tab shows
 * where it landed. The search button stays disabled for an empty or blank query, and a query with
 * no match leaves the screen showing its prompt.
 */
package com.solmevia.client

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuscadorTest {
    @get:Rule(order = 0) val radio = radioStandIn()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /** The search button: the screen's only button with neither text nor description. */
    private val buscar get() = rule.onNode(botonSinNombre)

    /**
     * performTextReplacement replaces the whole field, so each call sets the query outright
     * instead of appending to the previous one.
     */
    private fun consultar(texto: String) = rule.onNodeWithText("Buscar canción o artista…").performTextReplacement(texto)

    @Test
    fun resultsGoToTheStartOrTheEndOfThePlaylist() {
        rule.conectar(radio)
        rule.pestana("Búsqueda")
        consultar("cu")
        buscar.performClick()
        rule.esperarTexto("3 resultado(s)")
        listOf("1:35", "0:30", "0:20").forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        // Combining the description with the row matcher picks one row's button. The description
        // alone matches one button for each of the three results.
        rule.onNode(hasContentDescription("Reproducir ahora") and rule.enLaFilaDe("Cumbia del puerto")).performClick()
        rule.esperarTexto("Añadido al inicio de la lista")
        rule.onNode(hasContentDescription("Añadir al final") and rule.enLaFilaDe("Cuna Panaderia Sol")).performClick()
        rule.esperarTexto("Añadido al final de la lista")
        rule.pestana("Player")
        // The playlist grows from 4 to 6. Placement is checked by row number: 1 for the song added
        // at the start, and 6 for the song added at the end, which has to be scrolled into view
        // first.
        rule.esperarTexto("Playlist (6)")
        rule.esperarJuntos("Cumbia del puerto", "1")
        rule.onNodeWithText("Cuna Panaderia Sol").performScrollTo()
        rule.esperarJuntos("Cuna Panaderia Sol", "6")
    }

    @Test
    fun aBlankQueryCannotBeSentAndNoMatchShowsThePrompt() {
        rule.conectar(radio)
        rule.pestana("Búsqueda")
        buscar.assertIsNotEnabled()
        consultar("   ")
        buscar.assertIsNotEnabled()
        consultar("zzz")
        buscar.assertIsEnabled().performClick()
        // This waits on the view model's buscando flag rather than on text, because a query with
        // no match produces no new text to wait for.
        rule.waitUntil(10_000) { !rule.vm.buscando.value }
        rule.onNodeWithText("Escribe para buscar").assertIsDisplayed()
    }
}
