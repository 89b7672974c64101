/*
 * Pairs a path with day, start and end strings, all empty by default.
 */
package com.solmevia.client.data

data class EntradaRemota(
    val ruta: String = "",
    val dias: String = "",
    val inicio: String = "",
    val fin: String = ""
)
