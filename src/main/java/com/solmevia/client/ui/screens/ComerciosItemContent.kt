/*
 * Draws one lazy-list row: it takes the TandaRemota at index i and hands it to TandaCard along
 * with a play action.
 */
package com.solmevia.client.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.solmevia.client.data.TandaRemota
import com.solmevia.client.ui.viewmodel.MainViewModel

class ComerciosItemContent(
    private val items: List<TandaRemota>,
    private val vm: MainViewModel,
) {
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        val tanda = items[i]
        // Keyed on vm and tanda, so the action is rebuilt only when either one changes.
        val onReproducir = remember(vm, tanda) { ReproducirTandaAction(vm, tanda) }
        TandaCard(tanda, i, onReproducir)
    }
}
