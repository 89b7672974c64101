/*
 * Compose screen that lists and edits remote "pautaje" entries for a chosen type, hour and minute.
 * It reads the entries, the remote type/hour/minute and the connection state from MainViewModel
 * flows. The local pickers decide what Cargar asks the view model to load. Editar shows a mutable
 * copy of the entries in which rows can be deleted; Guardar passes that copy to vm.guardarPautaje,
 * and Cancelar just leaves edit mode. While disconnected, only the picker panel stays visible, and
 * a message replaces the list.
 */
package com.solmevia.client.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solmevia.client.data.EntradaRemota
import com.solmevia.client.network.EstadoCon
import com.solmevia.client.ui.theme.GradioCard as gradioCard
import com.solmevia.client.ui.theme.GradioGreen as gradioGreen
import com.solmevia.client.ui.theme.GradioGreenDk as gradioGreenDk
import com.solmevia.client.ui.theme.OnBg as onBg
import com.solmevia.client.ui.theme.OnSurfaceDim as onSurfaceDim
import com.solmevia.client.ui.viewmodel.MainViewModel

/**
 * Top-level screen: every piece of state it shows comes either from the view model flows or from
 * the remembered locals below.
 */
@Composable
fun PautajeScreen(vm: MainViewModel) {
    // collectAsState recomposes the screen whenever one of these flows emits a new value.
    val entradas       by vm.pautajeEntradas.collectAsState()
    val tipoRemoto     by vm.pautajeTipo.collectAsState()
    val horaRemota     by vm.pautajeHora.collectAsState()
    val minutoRemoto   by vm.pautajeMinuto.collectAsState()
    val estadoCon      by vm.estadoCon.collectAsState()

    val conectado = estadoCon is EstadoCon.Conectado

    // remember has no key here, so the pickers take the remote values only on first composition;
    // later emissions of pautajeTipo, pautajeHora or pautajeMinuto do not overwrite what the user
    // picked.
    var tipo    by remember { mutableStateOf(tipoRemoto) }
    var hora    by remember { mutableStateOf(horaRemota) }
    var minuto  by remember { mutableStateOf(minutoRemoto) }

    // Copia editable de las entradas, mostrada en modo edición
    var editEntradas by remember(entradas) { mutableStateOf(entradas.toMutableList()) }
    // Starts false and is set back to false by Cargar, Guardar and Cancelar.
    var modoEdicion  by remember { mutableStateOf(false) }

    Column(Modifier.fillMaxSize()) {

        // ── Panel tipo + hora ───────────────────────────────────────────
        Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Tipo: ", color = onSurfaceDim, fontSize = 13.sp)
                FilterChip(
                    selected = tipo == "comerciales",
                    onClick  = { tipo = "comerciales" },
                    label    = { Text("Comerciales", fontSize = 13.sp) },
                    modifier = Modifier.padding(end = 6.dp),
                    colors   = FilterChipDefaults.filterChipColors(
                        selectedContainerColor   = gradioGreen,
                        selectedLabelColor       = MaterialTheme.colorScheme.background,
                    ),
                )
                FilterChip(
                    selected = tipo == "eventos",
                    onClick  = { tipo = "eventos" },
                    label    = { Text("Eventos", fontSize = 13.sp) },
                    colors   = FilterChipDefaults.filterChipColors(
                        selectedContainerColor   = gradioGreen,
                        selectedLabelColor       = MaterialTheme.colorScheme.background,
                    ),
                )
            }

            Spacer(Modifier.height(6.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Hora:", color = onSurfaceDim, fontSize = 13.sp)
                // Hora picker
                IconButton(onClick = { hora = (hora - 1 + 24) % 24 }, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.KeyboardArrowDown, null, Modifier.size(18.dp))
                }
                // %02d zero-pads the hour, so 7 shows as "07". The down button adds 24 before the
                // modulo, so 0 goes to 23 instead of -1.
                Text("%02d".format(hora), fontWeight = FontWeight.Bold, fontSize = 16.sp,
                    color = gradioGreen, textAlign = TextAlign.Center,
                    modifier = Modifier.width(36.dp))
                // Wraps upward with the modulo: 23 becomes 0.
                IconButton(onClick = { hora = (hora + 1) % 24 }, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.KeyboardArrowUp, null, Modifier.size(18.dp))
                }
                Spacer(Modifier.width(12.dp))
                Text("Min:", color = onSurfaceDim, fontSize = 13.sp)
                // Same wrap as the hour, with base 60: 0 goes to 59.
                IconButton(onClick = { minuto = (minuto - 1 + 60) % 60 }, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.KeyboardArrowDown, null, Modifier.size(18.dp))
                }
                Text("%02d".format(minuto), fontWeight = FontWeight.Bold, fontSize = 16.sp,
                    color = gradioGreen, textAlign = TextAlign.Center,
                    modifier = Modifier.width(36.dp))
                // 59 goes to 0.
                IconButton(onClick = { minuto = (minuto + 1) % 60 }, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.KeyboardArrowUp, null, Modifier.size(18.dp))
                }

                // The weighted spacer takes the free width, which pushes Cargar to the right end
                // of the row.
                Spacer(Modifier.weight(1f))

                if (conectado) {
                    // Sends the local picker values, not the remote ones, and leaves edit mode, so
                    // deletions made but not saved are not sent.
                    Button(
                        onClick = {
                            vm.cargarPautaje(tipo, hora, minuto)
                            modoEdicion = false
                        },
                        modifier = Modifier.height(36.dp),
                        colors   = ButtonDefaults.buttonColors(containerColor = gradioGreenDk),
                    ) {
                        Icon(Icons.Default.Refresh, null, Modifier.size(14.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("Cargar", fontSize = 12.sp)
                    }
                }
            }
        }

        // ── Barra modo edición ──────────────────────────────────────────
        if (conectado && entradas.isNotEmpty()) {
            // Shown only when connected and the remote list is not empty. Deleting every row in
            // edit mode does not hide the bar, because entradas itself is unchanged.
            Row(
                verticalAlignment = Alignment.Top,
            ) {
                // Entering edit mode takes a fresh copy of entradas, so deletions left over from
                // an earlier cancelled edit are not shown again. Leaving edit mode by this button
                // saves editEntradas.
                TextButton(onClick = {
                    if (modoEdicion) {
                        vm.guardarPautaje(editEntradas)
                        modoEdicion = false
                    } else {
                        editEntradas = entradas.toMutableList()
                        modoEdicion  = true
                    }
                }) {
                    Text(
                        if (modoEdicion) "Guardar" else "Editar",
                        color = if (modoEdicion) gradioGreen else onSurfaceDim,
                        fontSize = 13.sp,
                    )
                }
                if (modoEdicion) {
                    // Only hides edit mode. editEntradas keeps its deletions until the next Editar
                    // or until entradas changes and the keyed remember rebuilds it.
                    TextButton(onClick = { modoEdicion = false }) {
                        Text("Cancelar", color = onSurfaceDim, fontSize = 13.sp)
                    }
                }
            }
        }

        HorizontalDivider(color = gradioCard)

        // ── Lista de entradas ───────────────────────────────────────────
        if (!conectado) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Conectate para ver pautaje", color = onSurfaceDim, fontSize = 14.sp)
            }
        } else {
            // In edit mode the list shows the edited copy, so deleted rows disappear at once;
            // otherwise it shows the remote list.
            val listaActual = if (modoEdicion) editEntradas else entradas

            // Also reached in edit mode once every row has been deleted from the copy.
            if (listaActual.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Sin entradas para esta hora", color = onSurfaceDim, fontSize = 14.sp)
                }
            } else {
                LazyColumn(Modifier.fillMaxSize()) {
                    // index is the position in listaActual. Deletion is only offered while
                    // editing, when listaActual is editEntradas, so the index points to the same
                    // element. A new list is built and assigned, because calling removeAt on the
                    // held list would not write to the state.
                    itemsIndexed(listaActual) { index, item ->
                        PautajeRow(
                            entrada = item,
                            index   = index,
                            editando= modoEdicion,
                            onEliminar = {
                                editEntradas = editEntradas.toMutableList().also { it.removeAt(index) }
                            },
                        )
                        // Thin divider drawn after each row, including the last.
                        HorizontalDivider(thickness = 0.5.dp,
                            color = gradioCard.copy(alpha = 0.6f))
                    }
                }
            }
        }
    }
}

/**
 * Draws one entry: a 1-based position, the short file name, the active days and the inicio → fin
 * range, plus a delete button only while editando is true.
 */
@Composable
private fun PautajeRow(
    entrada: EntradaRemota,
    index: Int,
    editando: Boolean,
    onEliminar: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Shows index + 1, so the first row reads "1".
        Text("${index + 1}", color = onSurfaceDim, fontSize = 12.sp, modifier = Modifier.width(24.dp))
        Column(Modifier.weight(1f)) {
            // Keeps the text after the last '/' and before the last '.', so "/spots/promo1.mp3"
            // becomes "promo1". A missing '/' or '.' leaves that part of the string as it is.
            val nombreCorto = entrada.ruta.substringAfterLast('/').substringBeforeLast('.')
            Text(nombreCorto, color = onBg, fontSize = 13.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            val diasHuman = formatDias(entrada.dias)
            Text(
                "Días: $diasHuman  |  ${entrada.inicio} → ${entrada.fin}",
                color = onSurfaceDim, fontSize = 11.sp,
            )
        }
        if (editando) {
            IconButton(onClick = onEliminar, modifier = Modifier.size(32.dp)) {
                // Fixed red tint, outside the theme colors, marks the delete action.
                Icon(Icons.Default.Delete, null, tint = Color(0xFFE57373), modifier = Modifier.size(18.dp))
            }
        }
    }
}

/** Convierte "1010100" a "LXV" (L=lun, M=mar, X=mié, J=jue, V=vie, S=sáb, D=dom). */
private fun formatDias(dias: String): String {
    // One letter per position, Monday first, so index 0 of the mask is Monday and index 6 is
    // Sunday.
    val letras = listOf('L', 'M', 'X', 'J', 'V', 'S', 'D')
    // Any character other than '0' counts as an active day, and positions past the seventh are
    // dropped. For example, "0000011" gives "SD", "11111111" gives "LMXJVSD", and an empty mask
    // gives an empty string.
    return dias.mapIndexedNotNull { i, c ->
        if (c != '0' && i < letras.size) letras[i] else null
    }.joinToString("")
}
