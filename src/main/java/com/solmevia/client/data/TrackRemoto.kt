/*
 * One playlist track, which Gson fills from the server's tracks array.
 */
package com.solmevia.client.data

data class TrackRemoto(
    val ruta: String = "",
    val duracion: String = "",
    val titulo: String = ""
)
