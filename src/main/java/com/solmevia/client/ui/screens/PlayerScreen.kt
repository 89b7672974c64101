/*
 * Builds the remote player screen in Compose from three view-model flows: player state, playlist
 * and connection state. The screen stacks, from top to bottom, a header for the current track, a
 * progress bar, transport buttons, a volume slider, a confirmed global stop and a scrollable
 * playlist. Commands go out through MainViewModel methods or through the action helpers that are
 * built from vm and a playlist index or track. Apart from the slider's drag value and the dialog
 * flag, the UI keeps no playback state, so every screen refresh comes from new flow emissions. The
 * connection state decides whether the controls are enabled or, for the playlist rows, whether
 * they are shown at all.
 */
package com.solmevia.client.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.StopCircle
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.VolumeDown
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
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
import com.solmevia.client.data.EstadoRemoto
import com.solmevia.client.data.TrackRemoto
import com.solmevia.client.network.EstadoCon
import com.solmevia.client.ui.theme.ErrorColor
import com.solmevia.client.ui.theme.GradioCard
import com.solmevia.client.ui.theme.GradioGreen
import com.solmevia.client.ui.theme.GradioSurface
import com.solmevia.client.ui.theme.OnBg
import com.solmevia.client.ui.theme.OnSurfaceDim
import com.solmevia.client.ui.viewmodel.MainViewModel
import java.io.File

/**
 * Pantalla del reproductor: estado actual + transporte + playlist.
 *
 * Gestos:
 * - Play / Pause / Stop / Siguiente / Stop-después
 * - Botones ▶↑↓✕ en cada fila (solo con conexión)
 * - Slider de volumen → setVol al soltar
 */
@Composable
fun PlayerScreen(vm: MainViewModel) {
    // collectAsState makes the screen recompose on each new emission, so every child below redraws
    // from the latest remote snapshot.
    val estado by vm.estadoPlayer.collectAsState()
    val playlist by vm.playlist.collectAsState()
    // Only the Conectado state counts as connected; any other EstadoCon value disables transport,
    // volume and stop, and hides the row buttons.
    val conectado = vm.estadoCon.collectAsState().value is EstadoCon.Conectado

    Column(
        modifier  = Modifier.fillMaxSize(),
        verticalArrangement  = Arrangement.Top,
        horizontalAlignment  = Alignment.Start,
    ) {
        // ── Mini-player / Estado actual ────────────────────────────────────────
        TrackHeader(estado)

        // Progreso
        val progreso = if (estado.duracion_secs > 0)
            (estado.posicion_secs / estado.duracion_secs).toFloat() else 0f
        // progreso is posicion/duracion, for example 90 s of 180 s gives 0.5. A zero or negative
        // duration yields 0 instead of dividing by zero.
        LinearProgressIndicator(
            progress   = { progreso },
            modifier   = Modifier.fillMaxWidth().height(4.dp),
            color      = GradioGreen,
            trackColor = GradioCard,
        )

        // Transporte
        TransportControls(vm, conectado)

        // Volumen
        VolumeControl(vm, estado, conectado)

        HorizontalDivider(color = GradioCard)

        // Stop general
        StopGeneralBar(vm, conectado)

        HorizontalDivider(color = GradioCard)

        // ── Playlist ──────────────────────────────────────────────────────────
        Text(
            "Playlist (${playlist.size})",
            modifier   = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color      = OnSurfaceDim,
            fontSize   = 12.sp,
        )

        // fillMaxSize here takes whatever height is left under the fixed controls, so only the
        // playlist scrolls.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
        ) {
            // The key joins the index and the path, so the same file queued twice still gets
            // distinct keys, for example "0-a.mp3" and "3-a.mp3". Because the index is part of the
            // key, a moved track gets a new key and its row is rebuilt rather than animated.
            itemsIndexed(
                playlist,
                key = { i, t -> "$i-${t.ruta}" }
            ) { idx, track ->
                PlaylistRow(
                    idx      = idx,
                    track    = track,
                    activo   = idx == estado.indice_actual,
                    conectado = conectado,
                    onTap    = PlayTrackAction(vm, track),
                    onSubir  = MoveUpAction(vm, idx),
                    onBajar  = MoveDownAction(vm, idx),
                    onQuitar = RemoveFromPlaylistAction(vm, idx),
                )
            }
        }
    }
}

// ── Stop general ───────────────────────────────────────────────────────────
@Composable
private fun StopGeneralBar(vm: MainViewModel, conectado: Boolean) {
    // The flag lives only in this composable; tapping STOP only opens the dialog, and
    // vm.stopGeneral runs only after Confirmar.
    var mostrarDialog by remember { mutableStateOf(false) }

    Row(
        modifier  = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment    = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(16.dp), tint = ErrorColor)
        Spacer(Modifier.width(6.dp))
        // weight(1f) takes up the free width so the button sits at the right edge.
        Text("Stop General", modifier = Modifier.weight(1f), color = ErrorColor, fontSize = 12.sp)
        Button(
            onClick = { mostrarDialog = true },
            modifier           = Modifier.height(34.dp),
            enabled            = conectado,
            colors             = ButtonDefaults.buttonColors(containerColor = ErrorColor),
            contentPadding     = PaddingValues(horizontal = 14.dp, vertical = 6.dp),
        ) {
            Text("STOP", fontSize = 12.sp)
        }
    }

    if (mostrarDialog) {
        // Tapping outside or pressing Cancelar just clears the flag; the confirm button calls
        // stopGeneral first and then closes.
        AlertDialog(
            onDismissRequest = { mostrarDialog = false },
            title = {
                Text("Stop General")
            },
            text  = {
                Text("Detener la reproducción en TODAS las zonas.", color = OnBg)
            },
            confirmButton = {
                TextButton(onClick = { vm.stopGeneral(); mostrarDialog = false }) {
                    Text("Confirmar")
                }
            },
            dismissButton = {
                TextButton(onClick = { mostrarDialog = false }) { Text("Cancelar") }
            },
            containerColor = GradioSurface,
        )
    }
}

// ── Cabecera con el track actual ───────────────────────────────────────────
@Composable
private fun TrackHeader(estado: EstadoRemoto) {
    // Título, si no el nombre del archivo, si no un texto de reposo
    val titulo = estado.titulo_actual.ifBlank {
        // For example, a track_actual of "/m/a.mp3" gives "a". A blank path gives a blank name, so
        // the placeholder text is shown instead.
        File(estado.track_actual).nameWithoutExtension.ifBlank { "\u2014 Sin reproducci\u00f3n \u2014" }
    }
    // fmtTiempo truncates fractional seconds, so position and duration are shown as whole seconds.
    val pos = fmtTiempo(estado.posicion_secs)
    val dur = fmtTiempo(estado.duracion_secs)

    Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
        Text(
            titulo,
            color      = OnBg,
            fontSize   = 16.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines   = 2,
            overflow   = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(2.dp))
        Row {
            // reproduciendo wins over pausado, and the text falls to Detenido only when both flags
            // are false.
            val estadoTxt = if (estado.reproduciendo) "\u25b6 Reproduciendo"
                else if (estado.pausado) "\u23f8 Pausado" else "\u23f9 Detenido"
            Text(
                estadoTxt,
                color    = if (estado.reproduciendo) GradioGreen else OnSurfaceDim,
                fontSize = 12.sp,
            )
            // The weighted spacer pushes the time readout to the right edge of the row.
            Spacer(Modifier.weight(1f))
            Text("$pos / $dur", color = OnSurfaceDim, fontSize = 12.sp)
        }
    }
}

// ── Transporte ─────────────────────────────────────────────────────────────
@Composable
private fun TransportControls(vm: MainViewModel, conectado: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment     = Alignment.CenterVertically,
    ) {
        // Only Play gets the green tint; the other buttons use the default OnBg color when active.
        TransportBtn(Icons.Default.PlayArrow, "Play", conectado, GradioGreen) { vm.play() }
        TransportBtn(Icons.Default.Pause, "Pausa", conectado) { vm.pause() }
        TransportBtn(Icons.Default.Stop, "Stop", conectado) { vm.stop() }
        TransportBtn(Icons.Default.SkipNext, "Skip", conectado) { vm.siguiente() }
        TransportBtn(Icons.Default.StopCircle, "Stop-After", conectado) { vm.stopAfter() }
    }
}

/**
 * activo both enables the IconButton and sets the styling: when inactive the icon uses
 * OnSurfaceDim and the label drops to 40% alpha.
 */
@Composable
private fun TransportBtn(
    icon: ImageVector,
    label: String,
    activo: Boolean,
    color: Color = OnBg,
    onClick: () -> Unit,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        IconButton(onClick = onClick, enabled = activo) {
            Icon(
                icon,
                contentDescription = label,
                modifier = Modifier.size(28.dp),
                tint     = if (activo) color else OnSurfaceDim,
            )
        }
        Text(
            label,
            color    = if (activo) OnSurfaceDim else OnSurfaceDim.copy(alpha = 0.4f),
            fontSize = 10.sp,
        )
    }
}

// ── Volumen ────────────────────────────────────────────────────────────────
@Composable
private fun VolumeControl(vm: MainViewModel, estado: EstadoRemoto, conectado: Boolean) {
    // Keyed on estado.upvol, so each new remote volume re-creates volLocal from that value. If the
    // remote value changes during a drag, the local value jumps to the new remote number.
    var volLocal by remember(estado.upvol) { mutableFloatStateOf(estado.upvol.toFloat()) }
    // Mientras se arrastra se muestra el valor local en vez del remoto
    var arrastrando by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.VolumeDown, contentDescription = null, modifier = Modifier.size(18.dp), tint = OnSurfaceDim)
        // While dragging, the slider shows volLocal, otherwise the remote upvol. Only
        // onValueChangeFinished calls setVol, so each drag sends a single command, truncated by
        // toInt; for example 47.8 becomes 47.
        Slider(
            value = if (arrastrando) volLocal else estado.upvol.toFloat(),
            onValueChange = {
                volLocal = it
                arrastrando = true
            },
            modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
            enabled = conectado,
            valueRange = 0f..100f,
            onValueChangeFinished = {
                arrastrando = false
                vm.setVol(volLocal.toInt())
            },
            colors = SliderDefaults.colors(thumbColor = GradioGreen, activeTrackColor = GradioGreen),
        )
        Icon(Icons.Default.VolumeUp, contentDescription = null, modifier = Modifier.size(18.dp), tint = OnSurfaceDim)
        Spacer(Modifier.width(6.dp))
        // This text reads from the same source as the slider, so number and thumb agree during a
        // drag. The fixed 36 dp width keeps the slider from shifting as the digits change.
        Text(
            "${if (arrastrando) volLocal.toInt() else estado.upvol}%",
            modifier = Modifier.width(36.dp),
            color    = OnSurfaceDim,
            fontSize = 13.sp,
        )
    }
}

// ── Fila de la playlist ────────────────────────────────────────────────────
@Composable
internal fun PlaylistRow(
    idx: Int,
    track: TrackRemoto,
    activo: Boolean,
    conectado: Boolean,
    onTap: () -> Unit,
    onSubir: () -> Unit,
    onBajar: () -> Unit,
    onQuitar: () -> Unit,
) {
    // The title falls back to the file name with no placeholder, so a blank title with a blank
    // path shows an empty line.
    val titulo = track.titulo.ifBlank { File(track.ruta).nameWithoutExtension }
    // The active row, the one whose index equals indice_actual, gets a 12% green background.
    val fondo = if (activo) GradioGreen.copy(alpha = 0.12f) else Color.Transparent

    Row(
        modifier = Modifier.fillMaxWidth().background(fondo).padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The active row shows a play symbol in place of its position; other rows show a 1-based
        // number, so idx 0 prints "1".
        Text(
            if (activo) "\u25b6" else (idx + 1).toString(),
            modifier   = Modifier.width(28.dp),
            color      = if (activo) GradioGreen else OnSurfaceDim,
            fontSize   = 12.sp,
            fontWeight = if (activo) FontWeight.Bold else FontWeight.Normal,
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(
                titulo,
                color      = if (activo) GradioGreen else OnBg,
                fontSize   = 14.sp,
                fontWeight = if (activo) FontWeight.SemiBold else FontWeight.Normal,
                maxLines   = 1,
                overflow   = TextOverflow.Ellipsis,
            )
            // The duration line is left out entirely when it is blank, so such rows are shorter.
            if (!track.duracion.isBlank()) {
                Text(track.duracion, color = OnSurfaceDim, fontSize = 11.sp)
            }
        }
        // Unlike the transport buttons, which are disabled, the row buttons are not composed at
        // all while disconnected.
        if (conectado) {
            SmallActionBtn(Icons.Default.PlayArrow, "Reproducir") { onTap() }
            SmallActionBtn(Icons.Default.KeyboardArrowUp, "Subir") { onSubir() }
            SmallActionBtn(Icons.Default.KeyboardArrowDown, "Bajar") { onBajar() }
            SmallActionBtn(Icons.Default.Close, "Eliminar", ErrorColor) { onQuitar() }
        }
    }
}

/**
 * SmallActionBtn is always enabled, so any gating has to come from the caller choosing not to
 * compose it. The 32 dp button with an 18 dp icon keeps four of these compact within a row.
 */
@Composable
private fun SmallActionBtn(
    icon: ImageVector,
    label: String,
    tint: Color = OnSurfaceDim,
    onClick: () -> Unit,
) {
    IconButton(onClick = onClick, modifier = Modifier.size(32.dp)) {
        Icon(icon, contentDescription = label, modifier = Modifier.size(18.dp), tint = tint)
    }
}

/** Formatea segundos como m:ss. */
private fun fmtTiempo(secs: Double): String {
    // toLong truncates, for example 125.9 becomes 125 and prints "2:05". Minutes never roll into
    // hours, so 3725 prints "62:05".
    val s = secs.toLong()
    return "${s / 60}:${(s % 60).toString().padStart(2, '0')}"
}
