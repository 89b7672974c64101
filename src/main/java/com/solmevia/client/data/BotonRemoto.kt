/*
 * Every property has a default, so BotonRemoto() gives index 0 and empty strings.
 */
package com.solmevia.client.data

data class BotonRemoto(
    val indice: Int = 0,
    val etiqueta: String = "",
    val ruta: String = "",
    val color: String = ""
)
