/*
 * Renders the remote button panel, collecting the view model's button list and connection state as
 * Compose state so the screen recomposes whenever either changes. A header row carries the title
 * and, while connected, a reload action that calls recargarBotonera. The body shows one of three
 * states: a prompt to connect, an empty-list message, or an adaptive grid where each tile calls
 * presionarBoton with its own button. Each tile takes its background from the button's hex color
 * string, falling back to gradioGreen, and picks white or black text by the brightness of that
 * background.
 */
package com.solmevia.client.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solmevia.client.data.BotonRemoto
import com.solmevia.client.network.EstadoCon
import com.solmevia.client.ui.theme.GradioCard as gradioCard
import com.solmevia.client.ui.theme.GradioGreen as gradioGreen
import com.solmevia.client.ui.theme.OnBg as onBg
import com.solmevia.client.ui.theme.OnSurfaceDim as onSurfaceDim
import com.solmevia.client.ui.viewmodel.MainViewModel

@Composable
fun BotoneraScreen(vm: MainViewModel) {
    val botones by vm.botones.collectAsState()
    // Only EstadoCon.Conectado counts as connected; every other state is treated as disconnected,
    // which hides the reload action and the grid.
    val conectado = vm.estadoCon.collectAsState().value is EstadoCon.Conectado

    Column(Modifier.fillMaxSize()) {

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Default.GridView, null,
                Modifier.size(20.dp),
                tint = gradioGreen
            )
            Spacer(Modifier.width(8.dp))
            Text(
                "Botonera", fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                color = onBg, modifier = Modifier.weight(1f)
            )
            if (conectado) {
                // The reload action is only composed while connected, so recargarBotonera is never
                // triggered from this screen in any other state.
                IconButton(onClick = { vm.recargarBotonera() }) {
                    Icon(Icons.Default.Refresh, "Recargar",
                        Modifier.size(20.dp), tint = onSurfaceDim)
                }
            }
        }

        HorizontalDivider(color = gradioCard)

        // The connection check comes first, so a list left over from an earlier session is never
        // shown while disconnected, even if it is not empty.
        when {
            !conectado -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Conectate para ver la botonera",
                        color = onSurfaceDim, fontSize = 14.sp)
                }
            }

            botones.isEmpty() -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Sin botones configurados",
                        color = onSurfaceDim, fontSize = 14.sp)
                }
            }

            else -> {
                // Adaptive columns fit as many as possible, each at least 120dp wide: a 400dp-wide
                // screen less 16dp of padding leaves 384dp, and three columns need 3×120 + 2×8 =
                // 376dp, so it shows three.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(minSize = 120.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp)
                ) {
                    // Keying by indice keeps each tile's identity across reloads; the lazy grid
                    // does not accept duplicate keys, so indice values must be unique within the
                    // list.
                    items(botones, key = { it.indice }) { boton ->
                        BotoneraBtn(
                            boton = boton,
                            onClick = { vm.presionarBoton(boton) }
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun BotoneraBtn(boton: BotonRemoto, onClick: () -> Unit) {
    val bgColor = parseColor(boton.color)
    val textColor = if (bgColor.isColorDark()) Color.White else Color.Black

    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = bgColor,
            contentColor = textColor
        ),
        shape = MaterialTheme.shapes.medium
    ) {
        // A blank label falls back to a one-based number, so indice 0 shows "Botón 1".
        Text(
            boton.etiqueta.ifBlank { "Botón ${boton.indice + 1}" },
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            lineHeight = 16.sp
        )
    }
}

/**
 * trimStart strips every leading '#', so "##FF0000" parses like "FF0000"; six digits are read as
 * RRGGBB and eight as AARRGGBB. Any other length, or any exception from parseColor on non-hex
 * digits, gives gradioGreen.
 */
private fun parseColor(hex: String): Color = try {
    val cleaned = hex.trimStart('#')
    when (cleaned.length) {
        6 -> Color(android.graphics.Color.parseColor("#$cleaned"))
        8 -> Color(android.graphics.Color.parseColor("#$cleaned"))
        else -> gradioGreen
    }
} catch (_: Exception) {
    gradioGreen
}

private fun Color.isColorDark(): Boolean {
    // Channels are in 0..1 and alpha is ignored: pure red gives 0.299, below 0.5, so it gets white
    // text, while yellow (1, 1, 0) gives 0.886 and gets black text.
    val lum = 0.299 * red + 0.587 * green + 0.114 * blue
    return lum < 0.5
}
