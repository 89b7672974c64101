/*
 * Tests the Parrilla tab. abrirLunes8 selects Monday and steps eight hours forward from the empty
 * 00:00 hour to 08:00, which holds three songs. Edits made under Editar are either saved to the
 * server or dropped by Cancelar. recargarDesdeElServidor shows which one happened by loading
 * another hour and coming back. The last test steps backwards past midnight to 23:00 of the same
 * chosen day (dia 3 for Mié) and then forward again to 00:00.
 */
package com.solmevia.client

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParrillaTest {
    @get:Rule(order = 0) val radio = radioStandIn()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Each press moves one hour in the direction given by the button's content description.
     */
    private fun horas(n: Int, sentido: String) = repeat(n) { rule.onNodeWithContentDescription(sentido).performClick() }

    private fun abrirLunes8() {
        rule.conectar(radio)
        rule.pestana("Parrilla")
        rule.pestana("Lun")
        rule.esperarTexto("Sin elementos en esta hora")
        horas(8, "Hora siguiente")
        rule.onNodeWithText("08:00").assertIsDisplayed()
        rule.esperarTexto("Brisa de verano")
    }

    /** Loads the next (empty) hour and then this one again, and waits for this hour's [items] items. */
    private fun recargarDesdeElServidor(items: Int) {
        horas(1, "Hora siguiente")
        // Waiting for the empty list first ensures that the non-empty list seen next comes from a
        // new request for this hour, not from the state already on screen.
        rule.waitUntil(10_000) { rule.vm.parrillaItems.value.isEmpty() }
        horas(1, "Hora anterior")
        rule.waitUntil(10_000) { rule.vm.parrillaItems.value.size == items }
    }

    @Test
    fun editingAnHourSavesItOnTheServer() {
        abrirLunes8()
        rule.onNodeWithText("Editar").performClick()
        // Index 1 is the second row, Brisa de verano, so two items remain to be saved: Amanecer en
        // la costa and Cumbia del puerto.
        rule.onAllNodesWithContentDescription("Quitar")[1].performClick()
        rule.onNodeWithText("Brisa de verano").assertDoesNotExist()
        rule.onNodeWithText("Guardar").performClick()
        rule.esperarTexto("Parrilla guardada")
        recargarDesdeElServidor(2)
        rule.onNodeWithText("Amanecer en la costa").assertIsDisplayed()
        rule.onNodeWithText("Cumbia del puerto").assertIsDisplayed()
        rule.onNodeWithText("Brisa de verano").assertDoesNotExist()
    }

    @Test
    fun cancelarDropsTheEdits() {
        abrirLunes8()
        rule.onNodeWithText("Editar").performClick()
        rule.onAllNodesWithContentDescription("Quitar")[0].performClick()
        rule.onNodeWithText("Amanecer en la costa").assertDoesNotExist()
        rule.onNodeWithText("Cancelar").performClick()
        rule.onNodeWithText("Amanecer en la costa").assertIsDisplayed()
        // Getting three items back after the reload shows that the cancelled removal never reached
        // the server.
        recargarDesdeElServidor(3)
    }

    @Test
    fun theHourWrapsBothWaysOnTheChosenDay() {
        rule.conectar(radio)
        rule.pestana("Parrilla")
        rule.pestana("Mié")
        horas(1, "Hora anterior")
        rule.onNodeWithText("23:00").assertIsDisplayed()
        rule.esperarTexto("Noticias cabecera")
        assertEquals(3 to 23, rule.vm.parrillaDia.value to rule.vm.parrillaHora.value)
        horas(1, "Hora siguiente")
        rule.onNodeWithText("00:00").assertIsDisplayed()
        rule.esperarTexto("Sin elementos en esta hora")
    }
}
