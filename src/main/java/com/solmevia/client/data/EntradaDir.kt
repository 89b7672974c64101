/*
 * One listed entry, by name and path, flagged as folder, audio file or having children.
 */
package com.solmevia.client.data

data class EntradaDir(
    val nombre: String = "",
    val ruta: String = "",
    val es_dir: Boolean = false,
    val es_audio: Boolean = false,
    val tiene_hijos: Boolean = false
)
