/*
 * Draws the header row of the Comerciales y Eventos section: a title that takes up the free width,
 * and a refresh button that asks MainViewModel to reload the queues through recargarColas.
 */
package com.solmevia.client.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.solmevia.client.ui.theme.OnBg as onBg
import com.solmevia.client.ui.viewmodel.MainViewModel

private class ComerciosHeaderItem(
    private val vm: MainViewModel,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope): Unit = with(scope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) comes from the Row's scope, not the lazy item scope, so the text fills
            // whatever width the button leaves and the button sits at the right edge.
            Text(
                text = "Comerciales y Eventos",
                modifier = Modifier.weight(1f),
                color = onBg,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
            IconButton(onClick = { vm.recargarColas() }) {
                // contentDescription is null, so accessibility services get no label for this
                // button.
                Icon(Icons.Default.Refresh, contentDescription = null)
            }
        }
    }
}
