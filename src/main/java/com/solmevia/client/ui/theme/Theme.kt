/*
 * Builds a fixed dark Material 3 color scheme from the public palette constants and wraps
 * composable content in a MaterialTheme that uses it along with default typography. WarningColor
 * is not mapped into the scheme, so only code that references it directly uses it.
 */
package com.solmevia.client.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// ── PALETA GRADIO ────────────────────────────────────────────────────────────
val GradioGreen    = Color(0xFF1DB954)
val GradioGreenDk  = Color(0xFF148A3C)
val GradioBg       = Color(0xFF0F1117)
val GradioSurface  = Color(0xFF1A1D27)
val GradioCard     = Color(0xFF242838)
val OnBg           = Color(0xFFE8EAF0)
val OnSurfaceDim   = Color(0xFF9E9EB0)
val ErrorColor     = Color(0xFFCF6679)
val WarningColor   = Color(0xFFFFB74D)

/**
 * Any color slot not assigned here, such as tertiary or outline, keeps the default value from
 * darkColorScheme.
 */
private val DarkColors = darkColorScheme(
    primary             = GradioGreen,
    onPrimary           = Color.Black,
    primaryContainer    = GradioGreenDk,
    secondary           = Color(0xFF5C6BC0),
    background          = GradioBg,
    onBackground        = OnBg,
    surface             = GradioSurface,
    onSurface           = OnBg,
    surfaceVariant      = GradioCard,
    onSurfaceVariant    = OnSurfaceDim,
    error               = ErrorColor,
)

@Composable
fun GRadioClientTheme(content: @Composable () -> Unit) {
    // The dark scheme is applied unconditionally, whatever the system light or dark setting.
    MaterialTheme(
        colorScheme = DarkColors,
        typography  = Typography(),
        content     = content
    )
}
