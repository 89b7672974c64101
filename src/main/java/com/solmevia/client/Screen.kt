/*
 * Defines a fixed set of seven app destinations, each pairing a route string, a visible label and
 * a Material icon. Because the class is sealed, a `when` over Screen can cover every destination
 * without an else branch.
 */
package com.solmevia.client

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Search
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The route is a lowercase key and the label is display text, and they can differ: Buscador has
 * route "buscador" but label "Búsqueda".
 */
sealed class Screen(val route: String, val label: String, val icon: ImageVector) {
    object Player     : Screen("player",     "Player",   Icons.Default.PlayArrow)
    object Botonera : Screen("botonera", "Botonera", Icons.Default.GridView)
    object Parrilla   : Screen("parrilla",   "Parrilla", Icons.Default.CalendarMonth)
    object Pautaje    : Screen("pautaje",    "Pautaje",  Icons.Default.Schedule)
    object Buscador : Screen("buscador", "Búsqueda", Icons.Default.Search)
    object Comercios : Screen("comercios", "Comercios", Icons.Default.Campaign)
    /**
     * Visor shows the label "Reportes" and the BarChart icon, although its route is "visor".
     */
    object Visor   : Screen("visor",   "Reportes", Icons.Default.BarChart)
}
