/*
 * A snapshot of playback position, volumes, and commercial and event counts.
 */
package com.solmevia.client.data

/**
 * Built with no arguments, every field is false, zero or empty, except upvol and downvol, which
 * start at 85.
 */
data class EstadoRemoto(
    val reproduciendo: Boolean = false,
    val pausado: Boolean = false,
    val track_actual: String = "",
    val titulo_actual: String = "",
    val posicion_secs: Double = 0.0,
    val duracion_secs: Double = 0.0,
    val upvol: Int = 85,
    val downvol: Int = 85,
    val comerciales_activos: Boolean = false,
    val eventos_activos: Boolean = false,
    val num_comerciales: Int = 0,
    val num_eventos: Int = 0,
    val num_eventos_espera: Int = 0,
    val indice_actual: Int = 0
)
