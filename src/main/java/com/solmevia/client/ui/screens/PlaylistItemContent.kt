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
    private val activo: Boolean,
    private val vm: MainViewModel,
    private val estado: State<EstadoRemoto>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        val remoto = items[i]
        // Reading estado.value here makes each row recompose when the player state changes.
        val indiceActual = estado.value.indice_actual
        // A row is marked current only while activo; when it is false, no row is highlighted.
        val z1 = if (i == indiceActual && activo) true else false
        val z2 = activo
        val function = remember(vm, remoto) { PlayTrackAction(vm, remoto) }
        // Move and remove callbacks are keyed on the index, while play is keyed on the track.
        val function1 = remember(vm, i) { MoveUpAction(vm, i) }
        val function2 = remember(vm, i) { MoveDownAction(vm, i) }
        val function3 = remember(vm, i) { RemoveFromPlaylistAction(vm, i) }
        PlaylistRow(i, remoto, z1, z2, function, function1, function2, function3)
        HorizontalDivider(
            color = gradioCard.copy(alpha = 0.6f),
            thickness = 0.5.dp
        )
    }
}
