/*
 * Drives the Reportes tab end to end against a local radio server process. The first test makes
 * the server play a track, fail on a missing file and run a commercial break, then loads the day's
 * two report types and checks their lines. The second checks which date entries the field accepts,
 * day stepping across month and year ends, and the prompt shown for a day without a report.
 */
package com.solmevia.client

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportesTest {
    /**
     * Order 0 starts the server process before the activity launches, so its port is known when
     * the test connects.
     */
    @get:Rule(order = 0) val radio = radioStandIn()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun todaysReportsListWhatTheServerPlayedAndItsErrors() {
        rule.conectar(radio)
        rule.onNodeWithContentDescription("Play").performClick()
        rule.esperarTexto("▶ Reproduciendo")
        rule.pestana("Botonera")
        rule.esperarTexto("Sin archivo")
        rule.onNodeWithText("Sin archivo").performClick()
        rule.esperarTexto("Error: archivo no encontrado: Perdido.wav")
        rule.pestana("Comercios")
        rule.esperarTexto("09:30")
        // Several ▶ buttons may be on screen; the row matcher keeps the one whose bounds
        // vertically overlap the 09:30 label.
        rule.onNode(hasText("▶") and rule.enLaFilaDe("09:30")).performClick()
        rule.esperarTexto("Reproduciendo tanda 09:30")
        rule.pestana("Reportes")
        // The date field opens on today's date in the same eight-digit form it accepts.
        rule.onNodeWithText(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"))).assertIsDisplayed()
        rule.onNodeWithText("Cargar").performClick()
        // The default report has the played track and the missing-file error, while the commercial
        // break shows only under Comerciales.
        rule.esperarTexto("2 línea(s)")
        rule.esperarTexto(" Amanecer en la costa.wav", substring = true)
        rule.esperarTexto(" ERROR archivo no encontrado: ", substring = true)
        rule.onNodeWithText("Comerciales").performClick()
        rule.onNodeWithText("Cargar").performClick()
        rule.esperarTexto("1 línea(s)")
        rule.esperarTexto(" Tanda 09:30: Cuna Panaderia Sol.wav, Cuna Ferreteria Centro.wav", substring = true)
    }

    @Test
    fun theDateTakesEightDigitsStepsAcrossMonthEndsAndAnEmptyDayPrompts() {
        rule.conectar(radio)
        rule.onNodeWithContentDescription("Play").performClick()
        rule.pestana("Reportes")
        rule.onNodeWithText("Cargar").performClick()
        rule.esperarTexto("1 línea(s)")
        val fecha = rule.onNodeWithText("Fecha (AAAAMMDD)")
        fecha.performTextReplacement("20260301")
        // Neither the dashed form nor a ninth digit replaces the accepted value, so Anterior below
        // still steps back from the eight-digit entry.
        fecha.performTextReplacement("2026-03-01")
        fecha.performTextReplacement("202603011")
        rule.onNodeWithContentDescription("Anterior").performClick()
        rule.onNodeWithText("20260228").assertIsDisplayed()
        fecha.performTextReplacement("20261231")
        rule.onNodeWithContentDescription("Siguiente").performClick()
        rule.onNodeWithText("20270101").assertIsDisplayed()
        rule.onNodeWithText("Cargar").performClick()
        // A day with no report leaves the view model's lines empty, and the tab then shows its
        // prompt instead of a count.
        rule.waitUntil(10_000) { rule.vm.reporteLineas.value.isEmpty() }
        rule.onNodeWithText("Selecciona tipo y fecha").assertIsDisplayed()
    }
}
