package com.solmevia.client.data

// Modelos de datos para comunicación con el servidor

data class TandaRemota(
    val hora: Int = 0,
    val minuto: Int = 0,
    val items: List<ItemTanda> = emptyList(),
    val duracion_total_secs: Double = 0.0
)
