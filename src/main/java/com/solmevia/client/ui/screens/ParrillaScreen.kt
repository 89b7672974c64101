/*
 * Compose screen that shows the file list scheduled for one weekday and hour, read from the view
 * model's state flows, and asks the view model to load another slot when a day tab or hour arrow
 * is used. An edit mode works on a local copy of the list where rows can be removed; "Guardar"
 * passes that copy to vm.guardarParrilla and "Cancelar" throws it away. While disconnected, the
 * hour arrows are disabled and a message replaces the list.
 */
package com.solmevia.client.ui.screens

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solmevia.client.network.EstadoCon
import com.solmevia.client.ui.theme.GradioCard as gradioCard
import com.solmevia.client.ui.theme.ErrorColor as errorColor
import com.solmevia.client.ui.theme.GradioGreen as gradioGreen
import com.solmevia.client.ui.theme.OnSurfaceDim as onSurfaceDim
import com.solmevia.client.ui.theme.OnBg as onBg
import com.solmevia.client.ui.viewmodel.MainViewModel

import java.io.File

/**
 * Monday-first labels: tab index i stands for day number i + 1, so the screen treats dia as 1..7.
 */
private val DIAS = listOf("Lun", "Mar", "Mié", "Jue", "Vie", "Sáb", "Dom")

@Composable
fun ParrillaScreen(vm: MainViewModel) {
    val parrilla by vm.parrillaItems.collectAsState()
    val dia  by vm.parrillaDia.collectAsState()
    val hora by vm.parrillaHora.collectAsState()
    // Only the Conectado state counts as connected; every other connection state disables the hour
    // arrows and the edit buttons and hides the list.
    val conectado = vm.estadoCon.collectAsState().value is EstadoCon.Conectado

    // Edit mode: local mutable copy of parrillaItems
    var modoEdicion by remember { mutableStateOf(false) }
    // Keyed on parrilla, so whenever the view model publishes a new list (for example after
    // loading another slot) the copy is rebuilt from it, and unsaved removals are lost;
    // modoEdicion is not keyed and keeps its value.
    val listaEdit = remember(parrilla) { mutableStateOf(parrilla.toMutableList()) }

    Column(modifier = Modifier.fillMaxSize()) {

        // ── Day + hour selector ────────────────────────────────────────────
        Column(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp)) {

            Text("Día", color = onSurfaceDim, fontSize = 12.sp)
            Spacer(Modifier.height(4.dp))
            // dia is 1-based and tab indices are 0-based, so dia 3 selects the "Mié" tab.
            ScrollableTabRow(
                selectedTabIndex = dia - 1,
                containerColor = gradioCard,
                contentColor = gradioGreen,
                edgePadding = 0.dp,
            ) {
                // Each tab reloads its day while keeping the current hour.
                DIAS.forEachIndexed { i, label ->
                    Tab(
                        selected = (dia - 1) == i,
                        onClick = { vm.cargarParrilla(i + 1, hora) },
                        text = { Text(label, fontSize = 13.sp) },
                        selectedContentColor = gradioGreen,
                        unselectedContentColor = onSurfaceDim,
                    )
                }
            }

            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Hora: ", color = onSurfaceDim, fontSize = 13.sp)
                // Adding 23 before the modulo steps back one hour without going negative, since
                // Kotlin's % keeps the sign of the left operand: hora 0 gives 23 % 24 = 23, not
                // -1.
                IconButton(onClick = { vm.cargarParrilla(dia, (hora + 23) % 24) },
                    modifier = Modifier.size(32.dp),
                    enabled = conectado) {
                    Icon(Icons.Filled.ChevronLeft, "Hora anterior")
                }
                // Zero-padded to two digits, so hora 7 shows as "07:00".
                Text(
                    "%02d:00".format(hora),
                    color = gradioGreen, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.width(56.dp),
                )
                // Wraps forward past midnight: hora 23 gives 24 % 24 = 0.
                IconButton(onClick = { vm.cargarParrilla(dia, (hora + 1) % 24) },
                    modifier = Modifier.size(32.dp),
                    enabled = conectado) {
                    Icon(Icons.Filled.ChevronRight, "Hora siguiente")
                }

                // The weighted spacer takes the free width, pushing the edit buttons to the right
                // end of the row.
                Spacer(Modifier.weight(1f))

                // Edit toggle
                if (conectado && parrilla.isNotEmpty()) {
                    // Shown only when connected and the slot has items; the same button enters
                    // edit mode and later saves.
                    TextButton(onClick = {
                        if (modoEdicion) {
                            // Save
                            vm.guardarParrilla(listaEdit.value)
                            // After saving, the list shown falls back to parrilla, so it shows the
                            // edited version only once the view model publishes it.
                            modoEdicion = false
                        } else {
                            // Entering edit mode starts from a fresh copy, so nothing left over
                            // from earlier edits carries into the new session.
                            listaEdit.value = parrilla.toMutableList()
                            modoEdicion = true
                        }
                    }) {
                        Text(
                            if (modoEdicion) "Guardar" else "Editar",
                            color = if (modoEdicion) gradioGreen else onSurfaceDim,
                            fontSize = 13.sp,
                        )
                    }
                    if (modoEdicion) {
                        // Cancelling leaves edit mode and resets the copy to the current parrilla
                        // without calling the view model.
                        TextButton(onClick = {
                            modoEdicion = false
                            listaEdit.value = parrilla.toMutableList()
                        }) {
                            Text("Cancelar", color = onSurfaceDim, fontSize = 13.sp)
                        }
                    }
                }
            }
        }

        HorizontalDivider(color = gradioCard)

        // ── List ──────────────────────────────────────────────────────────
        if (!conectado) {
            // The disconnected message is checked first, so it wins over the empty-slot message.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Conectate para ver la parrilla", color = onSurfaceDim, fontSize = 14.sp)
            }
        } else if (parrilla.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Filled.MusicNote, null,
                        modifier = Modifier.size(40.dp), tint = onSurfaceDim.copy(alpha = 0.4f))
                    Spacer(Modifier.height(8.dp))
                    Text("Sin elementos en esta hora", color = onSurfaceDim, fontSize = 14.sp)
                }
            }
        } else {
            // Edit mode lists the local copy, so removals appear at once; otherwise the view
            // model's list is shown.
            val items = if (modoEdicion) listaEdit.value else parrilla
            LazyColumn(Modifier.fillMaxSize()) {
                // Each item is a file path; only the file name without its extension is shown, so
                // "/musica/Tema.mp3" is listed as "Tema".
                itemsIndexed(items) { idx, ruta ->
                    val nombre = File(ruta).nameWithoutExtension
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(nombre, color = onBg, fontSize = 14.sp,
                                maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // 1-based position. Indices are recomputed on every recomposition, so
                            // rows after a removed one are renumbered.
                            Text("${idx + 1}", color = onSurfaceDim, fontSize = 11.sp)
                        }
                        if (modoEdicion) {
                            // Builds a new list instead of changing the current one in place, so
                            // the state receives a different value and the screen recomposes;
                            // removing index 1 from [a, b, c] leaves [a, c].
                            IconButton(onClick = {
                                listaEdit.value = listaEdit.value.toMutableList().also { it.removeAt(idx) }
                            }, modifier = Modifier.size(32.dp)) {
                                Icon(Icons.Filled.Delete, "Quitar",
                                    tint = errorColor, modifier = Modifier.size(18.dp))
                            }
                        }
                    }
                    // A thin inset divider follows every row, including the last.
                    HorizontalDivider(color = gradioCard, thickness = 0.5.dp,
                        modifier = Modifier.padding(horizontal = 12.dp))
                }
            }
        }
    }
}
