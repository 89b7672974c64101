package com.solmevia.client.ui.viewmodel

// ── DATOS ─────────────────────────────────────────────────────────────────────
data class Config(
    val servidor: String = "192.168.1.100",
    val puerto:   Int    = 7777,
    val token:    String = "",
    val modoRelay: Boolean = false,   // usar relay Gradio en lugar de IP directa
    val relayId:  String = ""
)
