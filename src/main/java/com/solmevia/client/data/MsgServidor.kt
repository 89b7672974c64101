package com.solmevia.client.data

/**
 * Mensajes que el servidor Gradio envía a la app.
 */
sealed class MsgServidor {

    /** Respuesta al login exitoso */
    data class AuthOk(val version: String) : MsgServidor()

    /** Respuesta genérica de éxito */
    object Ok : MsgServidor()

    /** Respuesta de ping */
    object Pong : MsgServidor()

    /** Error del servidor */
    data class Error(val mensaje: String) : MsgServidor()

    /** Estado actual del reproductor */
    data class EstadoObtenido(val estado: EstadoRemoto) : MsgServidor()

    /** El estado cambió (push del servidor) */
    data class EstadoCambiado(val estado: EstadoRemoto) : MsgServidor()

    /** Playlist completa */
    data class PlaylistObtenida(val tracks: List<TrackRemoto>) : MsgServidor()

    /** La playlist cambió */
    data class PlaylistCambiada(val tracks: List<TrackRemoto>) : MsgServidor()

    /** Resultados de búsqueda */
    data class ResultadosBusqueda(val resultados: List<ResultadoBusqueda>) : MsgServidor()

    /** Cola activa */
    data class ColaObtenida(val tipo_cola: String, val items: List<String>) : MsgServidor()

    /** Botonera */
    data class BotoneraObtenida(val botones: List<BotonRemoto>) : MsgServidor()

    /** Confirmación de guardado de botonera */
    object BotoneraGuardada : MsgServidor()

    /** Parrilla del día */
    data class ParrillaObtenida(val dia: Int, val hora: Int, val items: List<String>) : MsgServidor()

    /** Confirmación de guardado de parrilla */
    object ParrillaGuardada : MsgServidor()

    /** Pautaje/calendario de eventos */
    data class PautajeObtenido(val tipo_p: String, val hora: Int, val minuto: Int, val entradas: List<EntradaRemota>) : MsgServidor()

    /** Confirmación de guardado de pautaje */
    object PautajeGuardado : MsgServidor()

    /** Reportes/logs del servidor */
    data class ReportesObtenidos(val lineas: List<String>) : MsgServidor()

    /** Lista de entradas de directorio */
    data class DirectorioListado(val ruta: String, val entradas: List<EntradaDir>) : MsgServidor()

    /** Próximas tandas programadas */
    data class ProximasTandasObtenidas(val tandas: List<TandaRemota>) : MsgServidor()

    /** Confirmación de actualización de índice */
    data class IndiceActualizado(val ok: Boolean, val mensaje: String) : MsgServidor()

    /** Mensaje desconocido */
    object Unknown : MsgServidor()
}
