/*
 * Renders a song search screen driven by MainViewModel. It collects the result list, the
 * in-progress flag and the connection state from the view model, and keeps the typed query
 * locally. Submitting the query calls vm.buscar, either from the button or from the keyboard's
 * search action. The content area then shows a spinner, an empty-state hint or the result list,
 * depending on those flows. Each result row sends its ruta back through vm.agregarAlPlaylist,
 * either to the front or to the end, and every input is usable only while the connection state is
 * EstadoCon.Conectado.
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AudioFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solmevia.client.data.ResultadoBusqueda
import com.solmevia.client.network.EstadoCon
import com.solmevia.client.ui.theme.GradioCard as gradioCard
import com.solmevia.client.ui.theme.GradioGreen as gradioGreen
import com.solmevia.client.ui.theme.OnBg as onBg
import com.solmevia.client.ui.theme.OnSurfaceDim as onSurfaceDim
import com.solmevia.client.ui.viewmodel.MainViewModel

/**
 * Recomposes whenever any of the three collected flows emits. It never calls the view model during
 * composition, only from click and keyboard callbacks.
 */
@Composable
fun BuscadorScreen(vm: MainViewModel) {
    val resultados  by vm.resultadosBusqueda.collectAsState()
    val buscando    by vm.buscando.collectAsState()
    val estadoCon   by vm.estadoCon.collectAsState()
    // Any state other than Conectado counts as offline, which disables the text field and the
    // search button and hides the per-row actions.
    val conectado = estadoCon is EstadoCon.Conectado
    // Kept with remember rather than in the view model, so the query survives recomposition but is
    // reset to empty whenever this screen leaves composition.
    var consulta by remember { mutableStateOf("") }

    Column(modifier = Modifier.fillMaxSize()) {
        // ── Campo de búsqueda ────────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedTextField(
                value = consulta, onValueChange = { consulta = it },
                modifier = Modifier.weight(1f),
                enabled = conectado,
                label = { Text("Buscar canción o artista…") },
                leadingIcon = { Icon(Icons.Default.Search, null, tint = onSurfaceDim) },
                singleLine = true,
                keyboardOptions  = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions  = KeyboardActions(onSearch  = {
                    if (consulta.isNotBlank() && conectado) vm.buscar(consulta)
                }),
                trailingIcon = {
                    if (consulta.isNotEmpty()) IconButton(onClick = { consulta = "" }) {
                        Icon(Icons.Default.Close, "Limpiar", tint = onSurfaceDim)
                    }
                },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor        = onBg, unfocusedTextColor      = onBg,
                    disabledTextColor       = onSurfaceDim.copy(alpha = 0.4f),
                    focusedBorderColor      = gradioGreen, unfocusedBorderColor = onSurfaceDim.copy(alpha = 0.5f),
                    disabledBorderColor     = onSurfaceDim.copy(alpha = 0.2f),
                    cursorColor             = gradioGreen,
                    focusedLabelColor       = gradioGreen, unfocusedLabelColor  = onSurfaceDim,
                    disabledLabelColor      = onSurfaceDim.copy(alpha = 0.3f),
                ),
            )
            Spacer(Modifier.width(8.dp))
            Button(
                onClick = { if (consulta.isNotBlank() && conectado) vm.buscar(consulta) },
                enabled = conectado && consulta.isNotBlank() && !buscando,
                colors  = ButtonDefaults.buttonColors(
                    containerColor = gradioGreen, contentColor = MaterialTheme.colorScheme.background),
            ) {
                // The icon is swapped for a small spinner while searching, which keeps the
                // button's size about the same.
                if (buscando)
                    CircularProgressIndicator(Modifier.size(18.dp),
                        color = MaterialTheme.colorScheme.background, strokeWidth = 2.dp)
                else
                    Icon(Icons.Default.Search, null, Modifier.size(20.dp))
            }
        }
        HorizontalDivider(color = gradioCard)

        // ── Contenido ────────────────────────────────────────────────────────
        when {
            buscando -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(color = gradioGreen)
                    Spacer(Modifier.height(12.dp))
                    Text("Buscando…", color = onSurfaceDim, fontSize = 14.sp)
                }
            }

            resultados.isEmpty() && !buscando -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Default.LibraryMusic, null,
                        modifier = Modifier.size(48.dp), tint = onSurfaceDim.copy(alpha = 0.4f))
                    Spacer(Modifier.height(8.dp))
                    // The same empty branch covers a search that returned nothing, so a connected
                    // user with zero matches sees "Escribe para buscar".
                    Text(if (!conectado) "Conectate para buscar audio" else "Escribe para buscar",
                        color = onSurfaceDim, fontSize = 14.sp)
                }
            }

            else -> {
                // With three results, for example, this reads "3 resultado(s)".
                Text("${resultados.size} resultado(s)",
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                    color = onSurfaceDim, fontSize = 12.sp)
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Items are keyed by ruta, so each ruta must be unique within one result list,
                    // because lazy lists reject duplicate keys.
                    items(resultados, key = { it.ruta }) { busqueda ->
                        BuscadorRow(
                            busqueda  = busqueda,
                            activo    = conectado,
                            onAgregar = { vm.agregarAlPlaylist(busqueda.ruta, alInicio = true) },
                            onAgregarAlFinal = { vm.agregarAlPlaylist(busqueda.ruta, alInicio = false) },
                        )
                        // The divider sits inside each item, so the last row is followed by a
                        // divider too.
                        HorizontalDivider(thickness = 0.5.dp, color = gradioCard.copy(alpha = 0.6f))
                    }
                }
            }
        }
    }
}

/**
 * Draws one result as a file icon, its name and optional duration, plus two action buttons. The
 * buttons only invoke the callbacks they receive and hold no state of their own.
 */
@Composable
private fun BuscadorRow(busqueda: ResultadoBusqueda, activo: Boolean, onAgregar: () -> Unit, onAgregarAlFinal: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.AudioFile, null, Modifier.size(20.dp), tint = onSurfaceDim.copy(alpha = 0.6f))
        Spacer(Modifier.width(10.dp))
        // The weight lets the text column take the remaining width, so long names are cut to one
        // line with an ellipsis instead of pushing the buttons off-screen.
        Column(modifier = Modifier.weight(1f)) {
            Text(busqueda.nombre, color = onBg, fontSize = 14.sp,
                fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis, maxLines = 1)
            // A blank duracion drops the second line entirely, so such rows are shorter than rows
            // that have a duration.
            if (busqueda.duracion.isNotBlank())
                Text(busqueda.duracion, color = onSurfaceDim, fontSize = 11.sp)
        }
        // When offline the buttons are removed rather than disabled, so the row shows only the
        // icon and text.
        if (activo) {
            IconButton(onClick = onAgregar) {
                Icon(Icons.Default.SkipNext, "Reproducir ahora", tint = gradioGreen, modifier = Modifier.size(20.dp))
            }
            IconButton(onClick = onAgregarAlFinal) {
                Icon(Icons.Default.PlaylistAdd, "Añadir al final", tint = onSurfaceDim, modifier = Modifier.size(20.dp))
            }
        }
    }
}
