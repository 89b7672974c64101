package com.solmevia.client.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The remove glyph inside the ✕ icon button of a queue item in ComerciosScreen.kt.
 */
val ComposableSingletonsComerciosScreenKt2: @Composable () -> Unit = { Text("✕") }
