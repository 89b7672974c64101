/*
 * Shows a report viewer: the user picks a report type and a date, presses load, and the lines the
 * view model returns are listed with colours. The connection state and report lines come from the
 * view model's flows, while the chosen type, date and scroll position are local Compose state.
 * Pressing the load button passes the current type and date to the view model, and the new lines
 * come back through the report flow, which recomposes the list. When not connected, every control
 * is disabled and the content area shows only a connect prompt.
 */
package com.solmevia.client.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.Composable
import com.solmevia.client.network.EstadoCon
import com.solmevia.client.ui.theme.GradioCard as gradioCard
import com.solmevia.client.ui.theme.GradioGreen as gradioGreen
import com.solmevia.client.ui.theme.GradioGreenDk as gradioGreenDk
import com.solmevia.client.ui.theme.ErrorColor as errorColor
import com.solmevia.client.ui.theme.OnBg as onBg
import com.solmevia.client.ui.theme.OnSurfaceDim as onSurfaceDim
import com.solmevia.client.ui.theme.WarningColor as warningColor
import com.solmevia.client.ui.viewmodel.MainViewModel
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@Composable
fun VisorScreen(vm: MainViewModel) {
    // Each new list from the view model triggers recomposition, so the content area always shows
    // the latest lines the view model holds.
    val reporteLineas by vm.reporteLineas.collectAsState()
    val estadoCon by vm.estadoCon.collectAsState()
    // This flag drives the enabled state of every input and is the first branch checked for the
    // content area.
    val conectado = estadoCon is EstadoCon.Conectado

    // Holds one of the three keys listed below, starting at the first. Plain remember keeps it
    // across recompositions but not when the activity is recreated.
    var tipo by remember { mutableStateOf("parrilla") }
    // Starts as today in the same eight-digit year-month-day pattern used for parsing in the arrow
    // buttons.
    var fecha by remember {
        mutableStateOf(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")))
    }
    // Declared outside the content branches so the scroll position is not lost when the screen
    // switches to the prompt branches and back to the list.
    val listState = rememberLazyListState()

    Column(modifier = Modifier.fillMaxSize()) {
        // Controles
        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.BarChart, contentDescription = null, modifier = Modifier.size(20.dp), tint = gradioGreen)
                Spacer(modifier = Modifier.width(8.dp))
                Text("Reportes", color = onBg, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            }
            Spacer(modifier = Modifier.height(8.dp))

            // Tipo
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // The first item of each pair is the value sent to cargarReportes. The second is
                // only the visible label.
                listOf("parrilla" to "Parrilla", "comerciales" to "Comerciales", "eventos" to "Eventos")
                    .forEach { (t, label) ->
                        FilterChip(
                            selected = tipo == t,
                            onClick = { tipo = t },
                            label = { Text(label, fontSize = 12.sp) },
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = gradioGreen,
                                selectedLabelColor = MaterialTheme.colorScheme.background,
                            ),
                        )
                    }
            }

            Spacer(modifier = Modifier.height(6.dp))

            // Fecha + botón
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The filter rejects any edit longer than eight characters or containing a
                // non-digit, so fecha only ever holds zero to eight digits. It can still be
                // incomplete or not a real date, such as month 13.
                OutlinedTextField(
                    value = fecha,
                    onValueChange = { if (it.length <= 8 && it.all { c -> c.isDigit() }) fecha = it },
                    label = { Text("Fecha (AAAAMMDD)") },
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                    enabled = conectado,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = onBg, unfocusedTextColor = onBg,
                        cursorColor = gradioGreen,
                        focusedBorderColor = gradioGreen,
                        unfocusedBorderColor = onSurfaceDim.copy(alpha = 0.5f),
                        focusedLabelColor = gradioGreen,
                        unfocusedLabelColor = onSurfaceDim,
                    ),
                )
                Spacer(modifier = Modifier.width(8.dp))
                // Moves the date back one day. LocalDate handles month and year rollover, so the
                // first of a month becomes the last day of the previous month. If fecha is
                // incomplete or not a valid date, parsing throws, runCatching turns that into
                // null, and the click does nothing.
                IconButton(
                    onClick = {
                        runCatching { LocalDate.parse(fecha, DateTimeFormatter.ofPattern("yyyyMMdd")) }.getOrNull()
                            ?.let { fecha = it.minusDays(1).format(DateTimeFormatter.ofPattern("yyyyMMdd")) }
                    },
                    enabled = conectado,
                ) { Icon(Icons.Default.ChevronLeft, contentDescription = "Anterior", tint = onBg) }
                // Mirror of the previous button, adding one day with the same rollover and the
                // same silent no-op on a date that cannot be parsed.
                IconButton(
                    onClick = {
                        runCatching { LocalDate.parse(fecha, DateTimeFormatter.ofPattern("yyyyMMdd")) }.getOrNull()
                            ?.let { fecha = it.plusDays(1).format(DateTimeFormatter.ofPattern("yyyyMMdd")) }
                    },
                    enabled = conectado,
                ) { Icon(Icons.Default.ChevronRight, contentDescription = "Siguiente", tint = onBg) }
                // Sends tipo and fecha exactly as they are, without the parse check the arrows
                // use. An incomplete or impossible date therefore reaches the view model as typed.
                Button(
                    onClick = { vm.cargarReportes(tipo, fecha) },
                    modifier = Modifier.height(48.dp),
                    enabled = conectado,
                    colors = ButtonDefaults.buttonColors(containerColor = gradioGreenDk),
                ) { Text("Cargar") }
            }
        }

        HorizontalDivider(color = gradioCard)

        // Contenido
        when {
            // The disconnected case is checked first, so lines loaded earlier are hidden rather
            // than shown while the connection is down.
            !conectado -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Conectate para ver reportes", color = onSurfaceDim, fontSize = 14.sp)
                }
            }
            // An empty list shows the same prompt whether nothing has been loaded yet or a load
            // returned no lines.
            reporteLineas.isEmpty() -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Default.BarChart, contentDescription = null, modifier = Modifier.size(48.dp), tint = onSurfaceDim.copy(alpha = 0.4f))
                        Spacer(modifier = Modifier.height(8.dp))
                        Text("Selecciona tipo y fecha", color = onSurfaceDim, fontSize = 14.sp)
                    }
                }
            }
            else -> {
                // Line count shown above the list. For example, three lines give "3 línea(s)".
                Text(
                    text = "${reporteLineas.size} línea(s)",
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                    color = onSurfaceDim,
                    fontSize = 12.sp,
                )
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(horizontal = 8.dp),
                    state = listState,
                ) {
                    // Items have no key, so rows are matched by position when a new list arrives.
                    items(reporteLineas) { linea ->
                        val color = when {
                            // ERROR is tested before WARN, so a line containing both words is
                            // shown in the error colour. Both tests are case-insensitive substring
                            // matches, so "error" inside a longer word also counts.
                            linea.contains("ERROR", ignoreCase = true) -> errorColor
                            linea.contains("WARN", ignoreCase = true) -> warningColor
                            else -> onBg.copy(alpha = 0.9f)
                        }
                        // A monospace font keeps the columns of fixed-width report lines aligned.
                        Text(
                            text = linea,
                            modifier = Modifier.padding(vertical = 1.dp),
                            color = color,
                            fontSize = 11.sp,
                            fontFamily = FontFamily.Monospace,
                        )
                    }
                }
            }
        }
    }
}
