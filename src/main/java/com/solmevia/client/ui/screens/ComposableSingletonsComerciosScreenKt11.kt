package com.solmevia.client.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Content of the Vaciar confirm button in ComerciosScreen.kt's empty-queue dialog.
 */
val ComposableSingletonsComerciosScreenKt11: @Composable RowScope.() -> Unit = { Text("Vaciar") }
