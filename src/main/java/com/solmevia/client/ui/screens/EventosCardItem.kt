/*
 * Renders the Eventos queue as a ColaCard, wired like the Comerciales card except that
 * eventos_activos sets activity, onVaciar calls vaciarEventos and removals name the queue
 * "eventos".
 */
package com.solmevia.client.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.solmevia.client.data.EstadoRemoto
import com.solmevia.client.ui.viewmodel.MainViewModel

private class EventosCardItem(
    private val vm: MainViewModel,
    private val estado: State<EstadoRemoto>,
    private val colaEventos: State<List<String>>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope): Unit = with(scope) {
        // onDetener calls the general stopGeneral rather than an events-only call, and
        // titulo_actual is shown as the active name.
        ColaCard(
            titulo = "Eventos",
            icono = Icons.Default.Event,
            activo = estado.value.eventos_activos,
            items = colaEventos.value,
            subtitulo = "",
            nombreActivo = estado.value.titulo_actual,
            onDetener = { vm.stopGeneral() },
            onVaciar = { vm.vaciarEventos() },
            onItemClick = { indice -> vm.eliminarDeCola("eventos", indice) },
        )
    }
}
