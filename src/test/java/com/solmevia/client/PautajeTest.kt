/*
 * Tests the Pautaje tab, where four arrow buttons with no label set the hour and minute of the
 * slot to load. The hour and minute pickers wrap at both ends, and Cargar loads the entries for
 * the chosen time. An entry removed under Editar and saved is still gone after loading again,
 * which shows the server stored the change.
 */
package com.solmevia.client

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PautajeTest {
    @get:Rule(order = 0) val radio = radioStandIn()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /** Presses an arrow button (no text, no description): 0 hour down, 1 hour up, 2 minute down, 3 minute up. */
    private fun pulsar(boton: Int, veces: Int) = repeat(veces) { rule.onAllNodes(botonSinNombre)[boton].performClick() }

    @Test
    fun aSlotLoadsWithItsDaysAndAnEditIsSaved() {
        rule.conectar(radio)
        rule.pestana("Pautaje")
        rule.onNodeWithText("Eventos").performClick()
        // Twelve presses up from hour 0 reach 12, whose Eventos slot holds the entries checked
        // below.
        pulsar(1, 12)
        rule.onNodeWithText("Cargar").performClick()
        rule.esperarTexto("Días: LXV  |  2026-01-01 → 2031-12-31")
        rule.onNodeWithText("Días: D  |  2026-01-01 → 2031-12-31").assertIsDisplayed()
        rule.onNodeWithText("Editar").performClick()
        rule.onNode(botonSinNombre and rule.enLaFilaDe("Hora exacta")).performClick()
        rule.onNodeWithText("Hora exacta").assertDoesNotExist()
        rule.onNodeWithText("Guardar").performClick()
        rule.esperarTexto("Pautaje guardado")
        rule.onNodeWithText("Cargar").performClick()
        // Getting one entry back after saving shows that Hora exacta was removed on the server,
        // not only on the screen.
        rule.waitUntil(10_000) { rule.vm.pautajeEntradas.value.size == 1 }
        rule.onNodeWithText("Hora exacta").assertDoesNotExist()
        rule.onNodeWithText("Aviso parroquial").assertIsDisplayed()
    }

    @Test
    fun thePickersWrapAndAnEmptySlotSaysSo() {
        rule.conectar(radio)
        rule.pestana("Pautaje")
        // One press down from hour 0 wraps to 23. Ten presses up then give (23 + 10) mod 24 = 09.
        // Thirty presses down from minute 00 wrap to 30.
        pulsar(0, 1)
        rule.onNodeWithText("23").assertIsDisplayed()
        pulsar(1, 10)
        pulsar(2, 30)
        rule.onNodeWithText("09").assertIsDisplayed()
        rule.onNodeWithText("30").assertIsDisplayed()
        rule.onNodeWithText("Cargar").performClick()
        rule.esperarTexto("Cuna Panaderia Sol")
        rule.esperarTexto("Cuna Ferreteria Centro")
        // One minute up gives 09:31, which has no entries.
        pulsar(3, 1)
        rule.onNodeWithText("Cargar").performClick()
        rule.esperarTexto("Sin entradas para esta hora")
    }
}
