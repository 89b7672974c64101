package com.solmevia.client.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Content of the Detener confirm button in ComerciosScreen.kt's stop dialog.
 */
val ComposableSingletonsComerciosScreenKt10: @Composable RowScope.() -> Unit = { Text("Detener") }
