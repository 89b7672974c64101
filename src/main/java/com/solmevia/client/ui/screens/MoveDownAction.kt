/*
 * Callback that calls vm.moverEnPlaylist for its stored index with false, where MoveUpAction
 * passes true.
 */
package com.solmevia.client.ui.screens

import com.solmevia.client.ui.viewmodel.MainViewModel

internal class MoveDownAction(
    private val vm: MainViewModel,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        vm.moverEnPlaylist(index, false)
    }
}
