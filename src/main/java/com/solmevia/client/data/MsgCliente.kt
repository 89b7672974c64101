/*
 * Defines the closed set of requests the client can send, grouped by area: authentication, status,
 * playback, queues, schedule grid, playlist, button board, search, directory browsing and reports.
 * Every subtype sets tipo to a literal equal to its own class name, so tipo alone tells which
 * variant a message is. Requests without arguments are singleton objects. Those with arguments are
 * data classes whose constructor fields carry the payload.
 */
package com.solmevia.client.data

sealed class MsgCliente {
    /**
     * Abstract, so each subtype must supply it. Because the data classes set it in their body, it
     * is left out of their equals, hashCode, toString and copy, which use only constructor fields.
     */
    abstract val tipo: String

    // ── Autenticación ─────────────────────────────────────────────
    data class Auth(val token: String) : MsgCliente() { override val tipo = "Auth" }

    // ── Estado / sistema ──────────────────────────────────────────
    object ObtenerEstado    : MsgCliente() { override val tipo = "ObtenerEstado" }
    /**
     * Argument-free requests are objects, so every use shares one instance.
     */
    object Ping             : MsgCliente() { override val tipo = "Ping" }

    // ── Reproducir ahora ──────────────────────────────────────────
    data class ReproducirAhora(val ruta: String) : MsgCliente() { override val tipo = "ReproducirAhora" }
    data class SetVolumen(val upvol: Int)        : MsgCliente() { override val tipo = "SetVolumen" }
    data class ComandoPlayer(val cmd: String)    : MsgCliente() { override val tipo = "ComandoPlayer" }
    object StopGeneral                           : MsgCliente() { override val tipo = "StopGeneral" }

    // ── Colas ─────────────────────────────────────────────────────
    data class ObtenerCola(val tipo_cola: String) : MsgCliente() { override val tipo = "ObtenerCola" }
    data class EliminarDeCola(val tipo_cola: String, val indice: Int) : MsgCliente() { override val tipo = "EliminarDeCola" }
    /**
     * hora and minuto are plain Int values stored as given, with no range check in this class.
     */
    data class ReproducirTanda(val hora: Int, val minuto: Int, val items: List<String>) : MsgCliente() { override val tipo = "ReproducirTanda" }
    data class GuardarPautaje(val tipo_p: String, val hora: Int, val minuto: Int, val entradas: List<EntradaRemota>) : MsgCliente() { override val tipo = "GuardarPautaje" }
    data class ObtenerPautaje(val tipo_p: String, val hora: Int, val minuto: Int) : MsgCliente() { override val tipo = "ObtenerPautaje" }
    object ObtenerProximasTandas    : MsgCliente() { override val tipo = "ObtenerProximasTandas" }
    object VaciarEventos            : MsgCliente() { override val tipo = "VaciarEventos" }
    object VaciarEventosEspera      : MsgCliente() { override val tipo = "VaciarEventosEspera" }
    object VaciarComerciales        : MsgCliente() { override val tipo = "VaciarComerciales" }

    // ── Parrilla ──────────────────────────────────────────────────
    data class ObtenerParrilla(val dia: Int, val hora: Int) : MsgCliente() { override val tipo = "ObtenerParrilla" }
    data class GuardarParrilla(val dia: Int, val hora: Int, val items: List<String>) : MsgCliente() { override val tipo = "GuardarParrilla" }

    // ── Playlist ──────────────────────────────────────────────────
    object ObtenerPlaylist          : MsgCliente() { override val tipo = "ObtenerPlaylist" }
    /**
     * alInicio defaults to false, so AgregarAlPlaylist(ruta, duracion) equals
     * AgregarAlPlaylist(ruta, duracion, false). duracion is kept as a String, not a number.
     */
    data class AgregarAlPlaylist(val ruta: String, val duracion: String, val alInicio: Boolean = false) : MsgCliente() { override val tipo = "AgregarAlPlaylist" }
    data class EliminarDePlaylist(val indice: Int)         : MsgCliente() { override val tipo = "EliminarDePlaylist" }
    data class MoverEnPlaylist(val indice: Int, val arriba: Boolean) : MsgCliente() { override val tipo = "MoverEnPlaylist" }
    data class PlaylistPlayAhora(val ruta: String, val duracion: String) : MsgCliente() { override val tipo = "PlaylistPlayAhora" }
    object ActualizarIndice         : MsgCliente() { override val tipo = "ActualizarIndice" }

    // ── Botonera ──────────────────────────────────────────────────
    object ObtenerBotonera          : MsgCliente() { override val tipo = "ObtenerBotonera" }
    /**
     * Two GuardarBotonera messages are equal when their botones lists are equal element by
     * element.
     */
    data class GuardarBotonera(val botones: List<BotonRemoto>) : MsgCliente() { override val tipo = "GuardarBotonera" }

    // ── Búsqueda ──────────────────────────────────────────────────
    data class Buscar(val consulta: String, val ruta: String?) : MsgCliente() { override val tipo = "Buscar" }

    // ── Navegador directorios ──────────────────────────────────────
    data class ListarDir(val ruta: String) : MsgCliente() { override val tipo = "ListarDir" }

    // ── Reportes ──────────────────────────────────────────────────
    data class ObtenerReportes(val tipo_r: String, val fecha: String) : MsgCliente() { override val tipo = "ObtenerReportes" }
}
