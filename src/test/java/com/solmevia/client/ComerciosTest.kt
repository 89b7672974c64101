/*
 * Tests the Comercios tab using the radio server's queues and upcoming tandas. abrir connects,
 * opens the tab and waits for the loaded data before any test acts. The tests play a tanda and see
 * the Comerciales queue become active, remove an item, and empty or stop queues through their
 * confirmation dialogs. The last test writes a server message straight into the view model's
 * connection to check how a repeated slot is shown.
 */
package com.solmevia.client

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComerciosTest {
    @get:Rule(order = 0) val radio = radioStandIn()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * It waits for both a queue count and a tanda hour, so the queues and the upcoming tandas have
     * both loaded before a test starts pressing buttons.
     */
    private fun abrir() {
        rule.conectar(radio)
        rule.pestana("Comercios")
        rule.esperarTexto("2 en cola")
        rule.esperarTexto("09:30")
    }

    /** Presses the header button [boton] of the card titled [titulo]. */
    private fun enCard(titulo: String, boton: String) =
        rule.onNode(hasContentDescription(boton) and rule.enLaFilaDe(titulo)).performClick()

    @Test
    fun queuesAndUpcomingTandasLoadOnConnectAndATandaPlays() {
        abrir()
        rule.esperarJuntos("Comerciales", "Vacía")
        rule.esperarJuntos("Eventos", "1 en cola")
        rule.esperarJuntos("Eventos en espera", "2 en cola")
        rule.esperarJuntos("09:30", "0:50")
        rule.onNodeWithText("1. Cuna Panaderia Sol").assertIsDisplayed()
        rule.onNodeWithText("2. Cuna Ferreteria Centro").assertIsDisplayed()
        rule.esperarJuntos("18:00", "0:30")
        // Every tanda card has a ▶ glyph, so the match is narrowed to the card with the 09:30 row.
        rule.onNode(hasText("▶") and rule.enLaFilaDe("09:30")).performClick()
        rule.esperarTexto("Reproduciendo tanda 09:30")
        rule.esperarJuntos("Comerciales", "● Activo")
        rule.onNodeWithText("Cuna Panaderia Sol").assertIsDisplayed()
    }

    @Test
    fun removeEmptyAndStopActOnTheServerAfterConfirmation() {
        abrir()
        rule.onNode(hasText("✕") and rule.enLaFilaDe("Hora exacta")).performClick()
        rule.esperarJuntos("Eventos en espera", "1 en cola")
        enCard("Eventos", "Vaciar")
        // Cancelar must leave the Eventos count unchanged. The second Vaciar is then confirmed
        // with the dialog's text button, because the card's own button is matched only by its
        // description.
        rule.onNodeWithText("Cancelar").performClick()
        rule.esperarJuntos("Eventos", "1 en cola")
        enCard("Eventos", "Vaciar")
        rule.onNodeWithText("Vaciar").performClick()
        rule.esperarJuntos("Eventos", "Vacía")
        rule.onNode(hasText("▶") and rule.enLaFilaDe("09:30")).performClick()
        rule.esperarJuntos("Comerciales", "● Activo")
        enCard("Comerciales", "Detener")
        rule.onNodeWithText("Detener Comerciales").assertIsDisplayed()
        rule.onNodeWithText("Detener").performClick()
        rule.esperarJuntos("Comerciales", "2 en cola")
    }

    @Test
    fun aSlotDueOnTwoDaysShowsOnceForEachDay() {
        abrir()
        // A daily slot as the server lists it over seven days: the same hour and minute twice.
        val tanda = """{"hora":7,"minuto":15,"items":[{"ruta":"tandas/Cuna Panaderia Sol.wav"}],"duracion_total_secs":25}"""
        // The raw JSON line and the token are handed straight to procesarLinea, without a socket,
        // so the duplicated list reaches the UI exactly as written.
        rule.vm.conexion.procesarLinea("""{"tipo":"ProximasTandasObtenidas","tandas":[$tanda,$tanda]}""", TOKEN)
        // Two nodes with 07:15 show that equal slots are not merged: each listed occurrence gets
        // its own card.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("07:15").fetchSemanticsNodes().size == 2 }
    }
}
