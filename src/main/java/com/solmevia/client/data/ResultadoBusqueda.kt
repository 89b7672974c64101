/*
 * One search result, which Gson fills from the server's resultados array.
 */
package com.solmevia.client.data

data class ResultadoBusqueda(
    val ruta: String = "",
    val nombre: String = "",
    val duracion: String = ""
)
