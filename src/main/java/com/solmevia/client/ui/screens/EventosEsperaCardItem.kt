/*
 * Renders the waiting-events queue as a ColaCard fed only by its own queue list, with no
 * EstadoRemoto. onVaciar calls vaciarEventosEspera, and clicking an entry removes that index from
 * the queue named "eventos_espera".
 */
package com.solmevia.client.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HourglassBottom
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.solmevia.client.ui.viewmodel.MainViewModel

private class EventosEsperaCardItem(
    private val vm: MainViewModel,
    private val colaEventosEspera: State<List<String>>,
) : @Composable (LazyItemScope) -> Unit {
    /**
     * Only colaEventosEspera.value is read during composition, so this item recomposes only when
     * that list changes. The subtitle and active name stay empty.
     */
    @Composable
    override fun invoke(scope: LazyItemScope): Unit = with(scope) {
        // This card is never active and has no button label, so onDetener does nothing.
        ColaCard(
            titulo = "Eventos en espera",
            icono = Icons.Default.HourglassBottom,
            activo = false,
            items = colaEventosEspera.value,
            subtitulo = "",
            nombreActivo = "",
            onDetener = { },
            onVaciar = { vm.vaciarEventosEspera() },
            onItemClick = { indice -> vm.eliminarDeCola("eventos_espera", indice) },
        )
    }
}
