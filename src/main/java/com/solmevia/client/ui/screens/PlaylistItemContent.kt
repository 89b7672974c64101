/*
 * Draws one playlist row in a lazy list, followed by a thin divider. It reads the track at index i
 * and the current index from the shared estado, then builds four remembered callbacks that
 * PlaylistRow receives for tap, move up, move down and remove.
 */
package com.solmevia.client.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.solmevia.client.data.EstadoRemoto
import com.solmevia.client.data.TrackRemoto
import com.solmevia.client.ui.theme.GradioCard as gradioCard
import com.solmevia.client.ui.viewmodel.MainViewModel

class PlaylistItemContent(
    private val items: List<TrackRemoto>,
    private val conectado: Boolean,
    private val vm: MainViewModel,
    private val estado: State<EstadoRemoto>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        val track = items[i]
        // Reading estado.value during composition subscribes this row to it, so a change of
        // indice_actual recomposes it.
        val indiceActual = estado.value.indice_actual
        // A row is marked current only while conectado; when it is false, no row is highlighted.
        val activo = i == indiceActual && conectado
        val onTap = remember(vm, track) { PlayTrackAction(vm, track) }
        // The position callbacks are keyed on i rather than the track because each acts on the
        // index captured when it was built.
        val onSubir = remember(vm, i) { MoveUpAction(vm, i) }
        val onBajar = remember(vm, i) { MoveDownAction(vm, i) }
        val onQuitar = remember(vm, i) { RemoveFromPlaylistAction(vm, i) }
        PlaylistRow(i, track, activo, conectado, onTap, onSubir, onBajar, onQuitar)
        HorizontalDivider(
            color = gradioCard.copy(alpha = 0.6f),
            thickness = 0.5.dp
        )
    }
}
