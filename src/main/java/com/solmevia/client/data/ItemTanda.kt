package com.solmevia.client.data

// Modelos de datos para comunicación con el servidor

data class ItemTanda(
    val ruta: String = "",
    val nombre: String = "",
    val duracion_secs: Double = 0.0
)
