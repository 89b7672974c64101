/*
 * Binds one TandaRemota to a no-argument callback that passes it to vm.reproducirTanda each time
 * it is invoked.
 */
package com.solmevia.client.ui.screens

import com.solmevia.client.data.TandaRemota
import com.solmevia.client.ui.viewmodel.MainViewModel

internal class ReproducirTandaAction(
    private val vm: MainViewModel,
    private val tanda: TandaRemota,
) : () -> Unit {
    override fun invoke() {
        vm.reproducirTanda(tanda)
    }
}
