/*
 * Callback that calls vm.eliminarDePlaylist with the index captured at construction.
 */
package com.solmevia.client.ui.screens

import com.solmevia.client.ui.viewmodel.MainViewModel

internal class RemoveFromPlaylistAction(
    private val vm: MainViewModel,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        vm.eliminarDePlaylist(index)
    }
}
