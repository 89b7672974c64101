/*
 * Draws the body of a queue card: a header row, an optional row of action buttons, then either an
 * empty-queue message or the list of queued items. The active flag drives the header icon tint,
 * whether the stop button is enabled, and which row is marked active. The two action buttons only
 * set the shared confirmarDetener or confirmarVaciar flags to true. Whoever owns those flags
 * decides what happens next. Deleting an item reports that item's list index through onEliminar.
 */
package com.solmevia.client.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solmevia.client.ui.theme.ErrorColor
import com.solmevia.client.ui.theme.GradioGreen
import com.solmevia.client.ui.theme.GradioSurface
import com.solmevia.client.ui.theme.OnBg
import com.solmevia.client.ui.theme.OnSurfaceDim
import com.solmevia.client.ui.theme.WarningColor

/**
 * Item order matters here, because index 0 is treated as the item currently in progress whenever
 * activo is true.
 */
@Composable
private fun ColumnScope.ColaCardContent(
    labelDetener: String?,
    items: List<String>,
    activo: Boolean,
    icon: ImageVector,
    titulo: String,
    confirmarDetener: MutableState<Boolean>,
    confirmarVaciar: MutableState<Boolean>,
    onEliminar: (Int) -> Unit,
) {
    Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp),
                tint = if (activo) GradioGreen else OnSurfaceDim)
            Spacer(Modifier.width(8.dp))
            Text(titulo, modifier = Modifier.weight(1f), color = OnBg,
                fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            EstadoBadge(activo, items.size)
        }

        // The action row and its spacer appear only if at least one button will be shown. With
        // labelDetener null and an empty list, the header is followed directly by the empty
        // message.
        if (labelDetener != null || items.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (labelDetener != null) {
                    // While the card is idle the stop button stays visible but disabled.
                    OutlinedButton(
                        onClick = { confirmarDetener.value = true },
                        modifier = Modifier.weight(1f),
                        enabled = activo,
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 6.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = WarningColor),
                        border = BorderStroke(1.dp, WarningColor.copy(alpha = 0.5f)),
                    ) { Text(labelDetener, fontSize = 11.sp, maxLines = 1) }
                }
                if (items.isNotEmpty()) {
                    // With both buttons present, each takes weight 1f and they split the row
                    // evenly. Without the stop button, this one fills the whole width alone.
                    Button(
                        onClick = { confirmarVaciar.value = true },
                        modifier = if (labelDetener != null) Modifier.weight(1f) else Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = ErrorColor.copy(alpha = 0.85f)),
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 6.dp),
                    ) { Text("Vaciar cola", fontSize = 11.sp, maxLines = 1) }
                }
            }
        }

        if (items.isEmpty()) {
            Spacer(Modifier.height(6.dp))
            Text("Cola vacía", color = OnSurfaceDim.copy(alpha = 0.6f), fontSize = 12.sp,
                modifier = Modifier.padding(start = 4.dp))
        } else {
            Spacer(Modifier.height(6.dp))
            HorizontalDivider(thickness = 0.5.dp, color = GradioSurface)
            // The item index is captured on each pass, so every row's delete callback reports its
            // own position. Only the first row gets the active look, and only while the card is
            // active.
            items.forEachIndexed { idx, nombre ->
                ColaItem(idx, nombre, activo = activo && idx == 0, onEliminar = { onEliminar(idx) })
                // Dividers go only between rows, never after the last one. For example, three
                // items get two dividers, each indented 32dp.
                if (idx < items.lastIndex)
                    HorizontalDivider(thickness = 0.5.dp, color = GradioSurface.copy(alpha = 0.6f),
                        modifier = Modifier.padding(start = 32.dp))
            }
        }
    }
}
