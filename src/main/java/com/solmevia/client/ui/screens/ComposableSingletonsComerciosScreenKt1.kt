package com.solmevia.client.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The play glyph inside the ▶ icon button of a tanda card in ComerciosScreen.kt.
 */
val ComposableSingletonsComerciosScreenKt1: @Composable () -> Unit = { Text("▶") }
