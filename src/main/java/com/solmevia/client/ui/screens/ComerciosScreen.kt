/*
 * Renders a Compose screen for inspecting and controlling the player's commercial, event and
 * waiting-event queues, plus a list of scheduled blocks labelled as the next seven days, all read
 * from MainViewModel state flows. ComerciosScreen collects those flows, reloads the queues each
 * time the connection becomes Conectado, and shows only a prompt while disconnected. Each queue is
 * drawn by ColaCard, which shows an EstadoBadge and lists its paths through ColaItem. Stop and
 * clear actions open a confirmation dialog before calling their callbacks, while removing a single
 * entry calls straight through with its index. TandaCard draws one scheduled block with its start
 * time, its duration formatted by formatDuracionTanda and its numbered file names, and its play
 * button hands the block back to the view model.
 */
package com.solmevia.client.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Ballot
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.HourglassEmpty
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solmevia.client.data.TandaRemota
import com.solmevia.client.network.EstadoCon
import com.solmevia.client.ui.theme.GradioCard
import com.solmevia.client.ui.theme.GradioGreen
import com.solmevia.client.ui.theme.GradioSurface
import com.solmevia.client.ui.theme.OnBg
import com.solmevia.client.ui.theme.OnSurfaceDim
import com.solmevia.client.ui.theme.WarningColor
import com.solmevia.client.ui.theme.ErrorColor
import com.solmevia.client.ui.viewmodel.MainViewModel

import java.io.File

/**
 * Background colours cycled by list position in TandaCard using index modulo the list size, so
 * with these four entries the block at index 5 gets the second colour.
 */
private val TandaColores = listOf(
    Color(0xFF1E3A5F),
    Color(0xFF1F4D33),
    Color(0xFF5C4A1E),
    Color(0xFF5C2140),
)

@Composable
fun ComerciosScreen(vm: MainViewModel) {
    // Each collectAsState subscribes to a view-model flow, and every new emission recomposes this
    // screen with the latest value.
    val estadoPlayer      by vm.estadoPlayer.collectAsState()
    val estadoCon         by vm.estadoCon.collectAsState()
    // Only the Conectado state counts as connected, and every other EstadoCon value takes the
    // disconnected branch below.
    val conectado = estadoCon is EstadoCon.Conectado
    val colaComerciales   by vm.colaComerciales.collectAsState()
    val colaEventos       by vm.colaEventos.collectAsState()
    val colaEventosEspera by vm.colaEventosEspera.collectAsState()
    val proximasTandas    by vm.proximasTandas.collectAsState()

    // Keyed on conectado, the effect restarts whenever the flag flips. It reloads on the first
    // composition if already connected and on each reconnect, but does nothing on disconnect.
    LaunchedEffect(conectado) { if (conectado) vm.recargarColas() }

    if (!conectado) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Conectate para controlar comerciales y eventos",
                 color = OnSurfaceDim, fontSize = 14.sp)
        }
        // Returning early skips the whole list. The effect above is already registered, so a later
        // reconnect still triggers a reload.
        return
    }

    LazyColumn(
        modifier            = Modifier.fillMaxSize(),
        contentPadding      = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Comerciales y eventos", color = OnBg,
                     fontWeight = FontWeight.Bold, fontSize = 15.sp)
                Spacer(Modifier.weight(1f))
                // Manual refresh that requests the same queue reload as the connection effect.
                TextButton(onClick = { vm.recargarColas() }) {
                    Text("↻", fontSize = 14.sp, color = GradioGreen)
                }
            }
        }

        item {
            // The active flag and the title shown come from player state. Because both this card
            // and the events card read titulo_actual, they show the same title when both flags are
            // on. Tapping an entry removes it by index from the queue named "comerciales".
            ColaCard(
                titulo = "Comerciales",
                icono = Icons.Default.Ballot,
                activo = estadoPlayer.comerciales_activos,
                items = colaComerciales,
                subtitulo = if (estadoPlayer.comerciales_activos) "Comercial" else "",
                nombreActivo = estadoPlayer.titulo_actual,
                onDetener = { vm.stopGeneral() },
                onVaciar = { vm.vaciarComerciales() },
                onItemClick = { indice -> vm.eliminarDeCola("comerciales", indice) }
            )
        }

        // ── Sección: próximas tandas programadas ─────────────────────────────
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Próximas tandas (7 días)",
                     color = OnSurfaceDim, fontSize = 12.sp,
                     fontWeight = FontWeight.SemiBold)
            }
            HorizontalDivider(color = OnSurfaceDim.copy(alpha = 0.3f), thickness = 0.5.dp)
        }
        // With no scheduled blocks, a single placeholder row replaces the cards so the section is
        // never blank.
        if (proximasTandas.isEmpty()) {
            item {
                Text("Sin tandas programadas en los próximos 7 días",
                     color = OnSurfaceDim, fontSize = 12.sp,
                     modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp))
            }
        } else {
            // Keys must be unique across the whole list, and Compose rejects duplicates. A slot due
            // on several days of the week lists once a day with the same hour and minute, so the
            // key holds the position too.
            itemsIndexed(proximasTandas,
                key = { i, t -> "$i ${t.hora}:${t.minuto}" }) { indice, tanda ->
                TandaCard(tanda, indice) { vm.reproducirTanda(tanda) }
            }
        }

        // Stop here also calls stopGeneral, the same call the commercials card uses, while
        // clearing and removal target the events queue only.
        item {
            ColaCard(
                titulo = "Eventos",
                icono = Icons.Default.Event,
                activo = estadoPlayer.eventos_activos,
                items = colaEventos,
                subtitulo = if (estadoPlayer.eventos_activos) "Evento" else "",
                nombreActivo = estadoPlayer.titulo_actual,
                onDetener = { vm.stopGeneral() },
                onVaciar = { vm.vaciarEventos() },
                onItemClick = { indice -> vm.eliminarDeCola("eventos", indice) }
            )
        }

        // With activo fixed to false, the badge never shows "Activo" and no entry is highlighted.
        // The stop button still shows, but its callback is empty, so confirming only closes the
        // dialog.
        item {
            ColaCard(
                titulo = "Eventos en espera",
                icono = Icons.Default.HourglassEmpty,
                activo = false,
                items = colaEventosEspera,
                subtitulo = "",
                nombreActivo = "",
                onDetener = {},
                onVaciar = { vm.vaciarEventosEspera() },
                onItemClick = { indice -> vm.eliminarDeCola("eventos_espera", indice) }
            )
        }
    }
}

@Composable
fun ColaCard(
    titulo: String,
    icono: ImageVector,
    activo: Boolean,
    items: List<String>,
    subtitulo: String,
    nombreActivo: String,
    onDetener: () -> Unit,
    onVaciar: () -> Unit,
    onItemClick: (Int) -> Unit,
) {
    // Dialog flags are remembered per card composition, so each queue card opens and closes its
    // own dialogs independently of the others.
    var confirmarVaciar  by remember { mutableStateOf(false) }
    var confirmarDetener by remember { mutableStateOf(false) }

    Card(modifier = Modifier.fillMaxWidth(),
         colors = CardDefaults.cardColors(containerColor = GradioCard)) {
        Column(modifier = Modifier.padding(12.dp)) {

            // Header
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
                Icon(icono, contentDescription = null, tint = GradioGreen,
                     modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text(titulo, color = OnBg, fontWeight = FontWeight.Bold,
                     fontSize = 13.sp, modifier = Modifier.weight(1f))
                // The badge gets the active flag and the entry count, so a card with three paths
                // and no playback reads "3 en cola".
                EstadoBadge(activo, items.size)
                Spacer(Modifier.width(6.dp))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Stop never acts directly and only raises the confirmation flag checked after
                    // the Card.
                    IconButton(onClick = {
                        confirmarDetener = true
                    }, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Default.Stop, contentDescription = "Detener", tint = WarningColor,
                             modifier = Modifier.size(18.dp))
                    }
                    IconButton(onClick = { confirmarVaciar = true }, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Default.DeleteSweep, contentDescription = "Vaciar", tint = ErrorColor,
                             modifier = Modifier.size(18.dp))
                    }
                }
            }

            // Activo
            if (activo && nombreActivo.isNotEmpty()) {
                // Shown only when the card is active and a title is known, so an empty
                // titulo_actual hides the row even during playback.
                Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(6.dp)
                        .background(GradioGreen, androidx.compose.foundation.shape.CircleShape))
                    Spacer(Modifier.width(6.dp))
                    Text(nombreActivo, color = GradioGreen,
                         fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
                         maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }

            // Items
            if (items.isEmpty()) {
                // Empty queue shows this text instead of the divider and list.
                Text("Cola vacía", color = OnSurfaceDim, fontSize = 11.sp,
                     modifier = Modifier.padding(top = 6.dp))
            } else {
                HorizontalDivider(modifier = Modifier.padding(vertical = 6.dp),
                                  color = GradioSurface)
                // This list scrolls vertically inside the screen's own LazyColumn. Compose rejects
                // a nested vertical lazy list with unbounded height, so heightIn caps it at 220dp
                // and longer queues scroll inside the card.
                LazyColumn(modifier = Modifier.heightIn(max = 220.dp)) {
                    // Entries have no keys and are identified by position. When the card is
                    // active, only the first entry gets the highlighted style.
                    itemsIndexed(items) { indice, ruta ->
                        ColaItem(indice = indice, ruta = ruta, activo = indice == 0 && activo) {
                            // The position is passed up unchanged, and the screen turns it into an
                            // eliminarDeCola call with the queue name.
                            onItemClick(indice)
                        }
                        // Dividers go only between entries: with three items they follow indices 0
                        // and 1 and not the last one.
                        if (indice < items.size - 1)
                            HorizontalDivider(color = GradioSurface, thickness = 0.5.dp)
                    }
                }
            }
        }
    }

    // Diálogo detener: advierte qué se está reproduciendo
    if (confirmarDetener) {
        // The dialog is composed after the Card, not inside it. Confirming runs onDetener and then
        // clears the flag, while Cancel or a tap outside only clears it.
        AlertDialog(
            onDismissRequest = { confirmarDetener = false },
            title = { Text("Detener $titulo", color = WarningColor) },
            text = { Text("Detiene el $titulo actualmente en reproducción.") },
            confirmButton = {
                TextButton(onClick = { onDetener(); confirmarDetener = false }) {
                    Text("Detener")
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmarDetener = false }) { Text("Cancelar") }
            },
            containerColor = GradioSurface,
        )
    }

    // Diálogo vaciar: pide confirmación antes de vaciar la cola
    if (confirmarVaciar) {
        // Same pattern as the stop dialog. onVaciar runs only from the confirm button, and any
        // other way out just closes the dialog.
        AlertDialog(
            onDismissRequest = { confirmarVaciar = false },
            title = { Text("Vaciar $titulo", color = ErrorColor) },
            text = {
                Text("Elimina todos los ítems de la cola de $titulo. " +
                     "Esta acción no se puede deshacer.")
            },
            confirmButton = {
                TextButton(onClick = { onVaciar(); confirmarVaciar = false }) { Text("Vaciar") }
            },
            dismissButton = {
                TextButton(onClick = { confirmarVaciar = false }) { Text("Cancelar") }
            },
            containerColor = GradioSurface,
        )
    }
}

/**
 * Formats a duration as m:ss, or h:mm:ss when it reaches an hour.
 */
private fun formatDuracionTanda(totalSecs: Double): String {
    // Fractions are truncated and negatives are clamped to zero. For example, 3725.9 becomes 3725
    // and -4.0 becomes 0.
    val total = totalSecs.toInt().coerceAtLeast(0)
    // For 3725: h = 1, m = 125 / 60 = 2, s = 5, giving "1:02:05". 65 gives h = 0, so the short
    // form "1:05" is used.
    val h = total / 3600
    val m = (total % 3600) / 60
    val s = total % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s)
    else              "%d:%02d".format(m, s)
}

@Composable
fun TandaCard(tanda: TandaRemota, indice: Int, onReproducir: () -> Unit) {
    // Colour depends only on list position, so the same block can change colour when earlier
    // blocks drop off the list.
    val colorFondo = TandaColores[indice % TandaColores.size]
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = colorFondo)
    ) {
        Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
            // ── Hora + duración + botón reproducir ───────────────────────────
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Both fields are zero-padded, so hour 9 and minute 5 show as "09:05".
                Text(
                    "%02d:%02d".format(tanda.hora, tanda.minuto),
                    color = OnBg, fontSize = 14.sp, fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.weight(1f))
                Text(
                    formatDuracionTanda(tanda.duracion_total_secs),
                    color = OnBg.copy(alpha = 0.7f), fontSize = 12.sp
                )
                Spacer(Modifier.width(4.dp))
                // Invokes the callback given by the screen, which calls reproducirTanda with this
                // block.
                IconButton(onClick = onReproducir, modifier = Modifier.size(30.dp)) {
                    Text("▶")
                }
            }

            // ── Lista de archivos ─────────────────────────────────────────────
            HorizontalDivider(
                color = OnBg.copy(alpha = 0.15f),
                thickness = 0.5.dp
            )
            Spacer(Modifier.height(4.dp))
            // Display name falls back in three steps: the item's own nombre if not blank, then the
            // file name without extension from ruta ("/spots/promo.mp3" gives "promo"), then the
            // raw ruta. Numbering is one-based.
            tanda.items.forEachIndexed { i, item ->
                val nombre = item.nombre.takeIf { it.isNotBlank() }
                    ?: File(item.ruta).nameWithoutExtension.takeIf { it.isNotBlank() }
                    ?: item.ruta
                Text(
                    "${i + 1}. $nombre",
                    color    = OnBg.copy(alpha = 0.9f),
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(vertical = 1.dp)
                )
            }
        }
    }
}

@Composable
fun ColaItem(indice: Int, ruta: String, activo: Boolean, onEliminar: () -> Unit) {
    // Uses the same path fallback as the block list. A path like "/x/.mp3" has an empty name
    // before the dot, so the full path is shown instead.
    val nombre = File(ruta).nameWithoutExtension.takeIf { it.isNotBlank() } ?: ruta
    // A faint green tint marks the active row, and every other row stays transparent.
    val fondo  = if (activo) GradioGreen.copy(alpha = 0.08f) else Color.Transparent
    Row(modifier = Modifier.fillMaxWidth().background(fondo)
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // The fixed 28dp column holds either the one-based position or the play marker, so names
        // stay aligned across rows.
        Text(if (activo) "▶" else "${indice + 1}",
             color = if (activo) GradioGreen else OnSurfaceDim,
             fontSize = 11.sp, fontWeight = if (activo) FontWeight.Bold else FontWeight.Normal,
             modifier = Modifier.width(28.dp))
        Text(nombre, color = if (activo) GradioGreen else OnBg,
             fontSize = 13.sp, fontWeight = if (activo) FontWeight.SemiBold else FontWeight.Normal,
             maxLines = 1, overflow = TextOverflow.Ellipsis,
             modifier = Modifier.weight(1f))
        // Removal fires at once with no confirmation, unlike the card-level stop and clear
        // actions.
        IconButton(onClick = onEliminar, modifier = Modifier.size(32.dp)) {
            Text("✕")
        }
    }
}

@Composable
fun EstadoBadge(activo: Boolean, enCola: Int) {
    // The branches are checked in order, so playback takes precedence. An active queue with three
    // entries shows "● Activo", not "3 en cola". The three when blocks share this order to keep
    // background, text colour and label consistent.
    val fondo = when {
        activo  -> GradioGreen.copy(alpha = 0.15f)
        enCola > 0 -> WarningColor.copy(alpha = 0.12f)
        else       -> GradioCard
    }
    val color = when {
        activo  -> GradioGreen
        enCola > 0 -> WarningColor
        else       -> OnSurfaceDim
    }
    val texto = when {
        activo     -> "● Activo"
        enCola > 0 -> "$enCola en cola"
        else       -> "Vacía"
    }
    // The rounded pill shape comes from the theme's small shape, with padding applied inside the
    // background.
    Box(modifier = Modifier.background(fondo, MaterialTheme.shapes.small)
            .padding(horizontal = 8.dp, vertical = 3.dp)) {
        Text(texto, color = color, fontSize = 11.sp, fontWeight = FontWeight.Medium)
    }
}
