/*
 * Connection states that ConnectionManager publishes; Conectado carries the version the server
 * sends in AuthOk.
 */
package com.solmevia.client.network

sealed class EstadoCon {
    object Desconectado : EstadoCon()
    object Conectando : EstadoCon()
    data class Conectado(val version: String) : EstadoCon()
    data class Error(val mensaje: String) : EstadoCon()
}
