/*
 * Renders one lazy-list item as a ColaCard for the Comerciales queue, reading the shared
 * EstadoRemoto and the queue list from State objects and routing onDetener, onVaciar and
 * onItemClick to MainViewModel.
 */
package com.solmevia.client.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.solmevia.client.data.EstadoRemoto
import com.solmevia.client.ui.viewmodel.MainViewModel

private class ComercialesCardItem(
    private val vm: MainViewModel,
    private val estado: State<EstadoRemoto>,
    private val colaComerciales: State<List<String>>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope): Unit = with(scope) {
        // Reading both State values here, during composition, makes the item recompose when either
        // changes. A clicked index goes to eliminarDeCola under the queue name "comerciales".
        ColaCard(
            titulo = "Comerciales",
            icono = Icons.Default.Campaign,
            activo = estado.value.comerciales_activos,
            items = colaComerciales.value,
            subtitulo = "",
            nombreActivo = estado.value.titulo_actual,
            onDetener = { vm.stopGeneral() },
            onVaciar = { vm.vaciarComerciales() },
            onItemClick = { indice -> vm.eliminarDeCola("comerciales", indice) },
        )
    }
}
