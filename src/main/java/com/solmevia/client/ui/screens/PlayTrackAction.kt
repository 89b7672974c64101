/*
 * Callback that passes its stored track's ruta and duracion to vm.playlistPlayAhora.
 */
package com.solmevia.client.ui.screens

import com.solmevia.client.data.TrackRemoto
import com.solmevia.client.ui.viewmodel.MainViewModel

internal class PlayTrackAction(
    private val vm: MainViewModel,
    private val track: TrackRemoto,
) : () -> Unit {
    override fun invoke() {
        vm.playlistPlayAhora(track.ruta, track.duracion)
    }
}
