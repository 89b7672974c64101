/*
 * Keeps a remote-control client's state in StateFlows for the UI and sends user commands to a
 * server through a ConnectionManager. Each user action becomes a MsgCliente passed to
 * conexion.enviar. Server replies arrive on conexion.mensajes, and procesarMensaje copies each one
 * into the matching flow. Many actions that change data also send a fetch request right after, so
 * the shown list is refreshed from the server's reply. The connection settings are read from
 * SharedPreferences at construction, saved on every conectar, and reused to reconnect
 * automatically when a default network becomes available after an error.
 */
package com.solmevia.client.ui.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.solmevia.client.data.BotonRemoto
import com.solmevia.client.data.EntradaRemota
import com.solmevia.client.data.EstadoRemoto
import com.solmevia.client.data.MsgCliente
import com.solmevia.client.data.MsgServidor
import com.solmevia.client.data.ResultadoBusqueda
import com.solmevia.client.data.TandaRemota
import com.solmevia.client.data.TrackRemoto
import com.solmevia.client.network.ConnectionManager
import com.solmevia.client.network.EstadoCon
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The constructor starts collecting server messages and registers the network callback. onCleared
 * undoes both, so one instance owns one connection for its whole lifetime.
 */
class MainViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * The five keys read by cargarConfig and written by guardarConfig live in this private
     * preferences file.
     */
    private val prefs: SharedPreferences = app.getSharedPreferences("gr_client", Context.MODE_PRIVATE)
    private val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Holds the pending delayed reconnect so that a newer onAvailable can cancel an older one; at
     * most one is pending at a time.
     */
    private var reconectarJob: Job? = null

    /**
     * Registered as the default-network callback in init. onAvailable only starts a coroutine in
     * viewModelScope, so the reconnect logic runs there and not on the callback's thread.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            reconectarJob?.cancel()
            reconectarJob = viewModelScope.launch {
                // Several onAvailable calls within 500 ms collapse into one check, because each
                // call cancels the previous job before launching its own.
                delay(500)
                // Only an Error state triggers a reconnect, using the last config passed to
                // conectar or loaded from prefs; a live or idle connection is left alone.
                if (estadoCon.value is EstadoCon.Error) conectar(_config.value)
            }
        }
    }

    val conexion = ConnectionManager()

    // ── Config ──────────────────────────────────────────────────────────────
    private val _config = MutableStateFlow(cargarConfig())
    val config: StateFlow<Config> = _config

    // ── Estado conexión ──────────────────────────────────────────────────────
    val estadoCon: StateFlow<EstadoCon> = conexion.estadoCon

    // ── Player ───────────────────────────────────────────────────────────────
    private val _estadoPlayer = MutableStateFlow(EstadoRemoto())
    /**
     * Both EstadoObtenido (a reply) and EstadoCambiado (a push) overwrite this with the server's
     * full state.
     */
    val estadoPlayer: StateFlow<EstadoRemoto> = _estadoPlayer

    private val _playlist = MutableStateFlow<List<TrackRemoto>>(emptyList())
    /**
     * Replaced as a whole list by either PlaylistObtenida or PlaylistCambiada; it is never edited
     * locally.
     */
    val playlist: StateFlow<List<TrackRemoto>> = _playlist

    // ── Búsqueda ─────────────────────────────────────────────────────────────
    private val _resultadosBusqueda = MutableStateFlow<List<ResultadoBusqueda>>(emptyList())
    val resultadosBusqueda: StateFlow<List<ResultadoBusqueda>> = _resultadosBusqueda
    private val _buscando = MutableStateFlow(false)
    /**
     * True from buscar until a ResultadosBusqueda or Error message arrives, or until conectar
     * resets it.
     */
    val buscando: StateFlow<Boolean> = _buscando

    // ── Botonera ─────────────────────────────────────────────────────────────
    private val _botones = MutableStateFlow<List<BotonRemoto>>(emptyList())
    val botones: StateFlow<List<BotonRemoto>> = _botones

    // ── Parrilla ─────────────────────────────────────────────────────────────
    private val _parrillaItems = MutableStateFlow<List<String>>(emptyList())
    val parrillaItems: StateFlow<List<String>> = _parrillaItems
    /**
     * The day and hour last passed to cargarParrilla, starting at day 1, hour 0. guardarParrilla
     * saves to this slot.
     */
    private val _parrillaDia = MutableStateFlow(1)
    val parrillaDia: StateFlow<Int> = _parrillaDia
    private val _parrillaHora = MutableStateFlow(0)
    val parrillaHora: StateFlow<Int> = _parrillaHora

    // ── Pautaje ──────────────────────────────────────────────────────────────
    private val _pautajeEntradas = MutableStateFlow<List<EntradaRemota>>(emptyList())
    val pautajeEntradas: StateFlow<List<EntradaRemota>> = _pautajeEntradas
    /**
     * With hora and minuto below, this is the slot last loaded by cargarPautaje and the one
     * guardarPautaje writes to.
     */
    private val _pautajeTipo = MutableStateFlow("comerciales")
    val pautajeTipo: StateFlow<String> = _pautajeTipo
    private val _pautajeHora = MutableStateFlow(0)
    val pautajeHora: StateFlow<Int> = _pautajeHora
    private val _pautajeMinuto = MutableStateFlow(0)
    val pautajeMinuto: StateFlow<Int> = _pautajeMinuto

    // ── Cola / Control ───────────────────────────────────────────────────────
    private val _colaComerciales = MutableStateFlow<List<String>>(emptyList())
    /**
     * These three queues are filled only by ColaObtenida, chosen by its tipo_cola string.
     */
    val colaComerciales: StateFlow<List<String>> = _colaComerciales
    private val _colaEventos = MutableStateFlow<List<String>>(emptyList())
    val colaEventos: StateFlow<List<String>> = _colaEventos
    private val _colaEventosEspera = MutableStateFlow<List<String>>(emptyList())
    val colaEventosEspera: StateFlow<List<String>> = _colaEventosEspera
    private val _proximasTandas = MutableStateFlow<List<TandaRemota>>(emptyList())
    val proximasTandas: StateFlow<List<TandaRemota>> = _proximasTandas

    // ── Reportes ─────────────────────────────────────────────────────────────
    private val _reporteLineas = MutableStateFlow<List<String>>(emptyList())
    val reporteLineas: StateFlow<List<String>> = _reporteLineas

    // ── Snackbar / mensajes ──────────────────────────────────────────────────
    private val _snackbar = MutableStateFlow<String?>(null)
    /**
     * Holds a single pending message, and a new one overwrites an unshown one. null means nothing
     * to show; the UI calls limpiarSnackbar after displaying it.
     */
    val snackbar: StateFlow<String?> = _snackbar

    /**
     * Collecting in viewModelScope ties the message loop to this ViewModel, and it ends when the
     * scope is cancelled on clear.
     */
    init {
        viewModelScope.launch {
            conexion.mensajes.collect { procesarMensaje(it) }
        }
        cm.registerDefaultNetworkCallback(networkCallback)
    }

    // ── Conexión ──────────────────────────────────────────────────────────────

    fun conectar(cfg: Config) {
        // The config is stored before connecting so the network callback reconnects with these
        // settings.
        _config.value = cfg
        guardarConfig(cfg)
        // A search reply from the old connection may never arrive, so the spinner flag is reset
        // here.
        _buscando.value = false
        // Relay mode needs only relayId and token. Otherwise a direct TCP connection uses servidor
        // and puerto.
        if (cfg.modoRelay) {
            conexion.conectarRelay(cfg.relayId, cfg.token)
        } else {
            conexion.conectarTCP(cfg.servidor, cfg.puerto, cfg.token)
        }
    }

    fun desconectar() = conexion.desconectar()

    // ── Comandos player ───────────────────────────────────────────────────────

    fun play()       = conexion.enviar(MsgCliente.ComandoPlayer("play"))
    fun pause()      = conexion.enviar(MsgCliente.ComandoPlayer("pause"))
    fun stop()       = conexion.enviar(MsgCliente.ComandoPlayer("stop"))
    fun stopAfter()  = conexion.enviar(MsgCliente.ComandoPlayer("stop_after"))
    fun siguiente()  = conexion.enviar(MsgCliente.ComandoPlayer("siguiente"))
    /**
     * The volume is passed through unchanged; this code does no range check.
     */
    fun setVol(v: Int) = conexion.enviar(MsgCliente.SetVolumen(v))

    fun stopGeneral() {
        conexion.enviar(MsgCliente.StopGeneral)
    }

    /**
     * The clear is followed by a queue request so the comerciales list is refreshed from the
     * reply. The same pattern is used for the two methods below.
     */
    fun vaciarComerciales() {
        conexion.enviar(MsgCliente.VaciarComerciales)
        conexion.enviar(MsgCliente.ObtenerCola("comerciales"))
    }
    fun vaciarEventos() {
        conexion.enviar(MsgCliente.VaciarEventos)
        conexion.enviar(MsgCliente.ObtenerCola("eventos"))
    }
    fun vaciarEventosEspera() {
        conexion.enviar(MsgCliente.VaciarEventosEspera)
        conexion.enviar(MsgCliente.ObtenerCola("eventos_espera"))
    }

    fun obtenerCola(tipo: String) = conexion.enviar(MsgCliente.ObtenerCola(tipo))
    /**
     * No ObtenerCola follows, so the local list keeps the removed item until a queue is requested
     * again.
     */
    fun eliminarDeCola(tipo: String, indice: Int) {
        conexion.enviar(MsgCliente.EliminarDeCola(tipo, indice))
    }
    /**
     * Four separate requests; procesarMensaje routes each reply by its type and, for queues, by
     * tipo_cola.
     */
    fun recargarColas() {
        conexion.enviar(MsgCliente.ObtenerCola("comerciales"))
        conexion.enviar(MsgCliente.ObtenerCola("eventos"))
        conexion.enviar(MsgCliente.ObtenerCola("eventos_espera"))
        conexion.enviar(MsgCliente.ObtenerProximasTandas)
    }

    fun reproducirTanda(tanda: TandaRemota) {
        // Sends the hour, the minute and each item's ruta in order. For a tanda at hour 9, minute
        // 5, the snackbar reads "Reproduciendo tanda 09:05".
        conexion.enviar(MsgCliente.ReproducirTanda(tanda.hora, tanda.minuto, tanda.items.map { it.ruta }))
        conexion.enviar(MsgCliente.ObtenerProximasTandas)
        mostrarSnackbar("Reproduciendo tanda %02d:%02d".format(tanda.hora, tanda.minuto))
    }

    // ── Playlist ──────────────────────────────────────────────────────────────

    fun reproducirAhora(ruta: String) = conexion.enviar(MsgCliente.ReproducirAhora(ruta))
    fun playlistPlayAhora(ruta: String, duracion: String) = conexion.enviar(MsgCliente.PlaylistPlayAhora(ruta, duracion))
    /**
     * The index refers to the current server playlist, and the follow-up ObtenerPlaylist replaces
     * the local copy with the result.
     */
    fun eliminarDePlaylist(indice: Int) {
        conexion.enviar(MsgCliente.EliminarDePlaylist(indice))
        conexion.enviar(MsgCliente.ObtenerPlaylist)
    }
    /**
     * arriba = true moves the item toward the start; the list is then re-fetched as with removal.
     */
    fun moverEnPlaylist(indice: Int, arriba: Boolean) {
        conexion.enviar(MsgCliente.MoverEnPlaylist(indice, arriba))
        conexion.enviar(MsgCliente.ObtenerPlaylist)
    }

    // ── Búsqueda ──────────────────────────────────────────────────────────────

    fun buscar(consulta: String) {
        // buscando stays true until a ResultadosBusqueda or Error reply arrives, or the next
        // connect. Old results are cleared so they never show beside a new query.
        _buscando.value = true
        _resultadosBusqueda.value = emptyList()
        // Only the query text is sent; the second field is always null here.
        conexion.enviar(MsgCliente.Buscar(consulta, null))
    }

    fun agregarAlPlaylist(ruta: String, alInicio: Boolean = false) {
        // The snackbar is shown as soon as the request is sent, not when the server confirms it.
        conexion.enviar(MsgCliente.AgregarAlPlaylist(ruta, "", alInicio))
        conexion.enviar(MsgCliente.ObtenerPlaylist)
        mostrarSnackbar(if (alInicio) "Añadido al inicio de la lista" else "Añadido al final de la lista")
    }

    // ── Botonera ──────────────────────────────────────────────────────────────

    fun presionarBoton(boton: BotonRemoto) = conexion.enviar(MsgCliente.ReproducirAhora(boton.ruta))
    fun recargarBotonera() = conexion.enviar(MsgCliente.ObtenerBotonera)

    // ── Parrilla ──────────────────────────────────────────────────────────────

    fun cargarParrilla(dia: Int, hora: Int) {
        // The slot is stored before the request. A ParrillaObtenida reply is applied without
        // checking its slot, so the last reply to arrive wins.
        _parrillaDia.value = dia
        _parrillaHora.value = hora
        conexion.enviar(MsgCliente.ObtenerParrilla(dia, hora))
    }

    fun guardarParrilla(items: List<String>) {
        // Saves to the stored slot. Without an earlier cargarParrilla, that slot is day 1, hour 0.
        conexion.enviar(MsgCliente.GuardarParrilla(_parrillaDia.value, _parrillaHora.value, items))
    }

    // ── Pautaje ───────────────────────────────────────────────────────────────

    fun cargarPautaje(tipo: String, hora: Int, minuto: Int) {
        // As with the parrilla, the slot is remembered so that guardarPautaje writes back to the
        // schedule being edited.
        _pautajeTipo.value = tipo
        _pautajeHora.value = hora
        _pautajeMinuto.value = minuto
        conexion.enviar(MsgCliente.ObtenerPautaje(tipo, hora, minuto))
    }

    fun guardarPautaje(entradas: List<EntradaRemota>) {
        conexion.enviar(MsgCliente.GuardarPautaje(_pautajeTipo.value, _pautajeHora.value, _pautajeMinuto.value, entradas))
    }

    // ── Reportes ──────────────────────────────────────────────────────────────

    fun cargarReportes(tipo: String, fecha: String) {
        // Neither tipo nor fecha is stored; the reply's lines replace reporteLineas whatever
        // request they answer.
        conexion.enviar(MsgCliente.ObtenerReportes(tipo, fecha))
    }

    // ── Snackbar ──────────────────────────────────────────────────────────────

    fun mostrarSnackbar(msg: String) { _snackbar.value = msg }
    fun limpiarSnackbar() { _snackbar.value = null }

    // ── Procesamiento de mensajes del servidor ────────────────────────────────

    private fun procesarMensaje(msg: MsgServidor) {
        // Every branch replaces a whole value rather than merging. A ColaObtenida with an unknown
        // tipo_cola, and any message type not listed, is ignored.
        when (msg) {
            is MsgServidor.PlaylistObtenida     -> _playlist.value = msg.tracks
            is MsgServidor.PlaylistCambiada     -> _playlist.value = msg.tracks
            is MsgServidor.EstadoObtenido       -> _estadoPlayer.value = msg.estado
            is MsgServidor.EstadoCambiado       -> _estadoPlayer.value = msg.estado
            is MsgServidor.ResultadosBusqueda   -> { _buscando.value = false; _resultadosBusqueda.value = msg.resultados }
            is MsgServidor.BotoneraObtenida     -> _botones.value = msg.botones
            is MsgServidor.ParrillaObtenida     -> _parrillaItems.value = msg.items
            is MsgServidor.PautajeObtenido      -> _pautajeEntradas.value = msg.entradas
            is MsgServidor.ReportesObtenidos    -> _reporteLineas.value = msg.lineas
            is MsgServidor.ProximasTandasObtenidas -> _proximasTandas.value = msg.tandas
            is MsgServidor.ColaObtenida         -> when (msg.tipo_cola) {
                "comerciales"    -> _colaComerciales.value = msg.items
                "eventos"        -> _colaEventos.value = msg.items
                "eventos_espera" -> _colaEventosEspera.value = msg.items
            }
            is MsgServidor.IndiceActualizado    -> mostrarSnackbar(if (msg.ok) "Índice actualizado" else "Error: ${msg.mensaje}")
            is MsgServidor.Error                -> { _buscando.value = false; mostrarSnackbar("Error: ${msg.mensaje}") }
            is MsgServidor.PautajeGuardado      -> mostrarSnackbar("Pautaje guardado")
            is MsgServidor.ParrillaGuardada     -> mostrarSnackbar("Parrilla guardada")
            is MsgServidor.BotoneraGuardada     -> mostrarSnackbar("Botonera guardada")
            else -> {}
        }
    }

    // ── Persistencia ──────────────────────────────────────────────────────────

    private fun cargarConfig() = Config(
        servidor  = prefs.getString("servidor", "192.168.1.100") ?: "192.168.1.100",
        puerto    = prefs.getInt("puerto", 7777),
        token     = prefs.getString("token", "") ?: "",
        modoRelay = prefs.getBoolean("modo_relay", false),
        relayId   = prefs.getString("relay_id", "") ?: ""
    )

    /**
     * apply() writes to disk asynchronously, so conectar does not block on storage.
     */
    private fun guardarConfig(c: Config) = prefs.edit()
        .putString("servidor", c.servidor)
        .putInt("puerto", c.puerto)
        .putString("token", c.token)
        .putBoolean("modo_relay", c.modoRelay)
        .putString("relay_id", c.relayId)
        .apply()

    override fun onCleared() {
        // unregisterNetworkCallback throws if the callback is not registered; any exception is
        // swallowed so that clearing always continues.
        try { cm.unregisterNetworkCallback(networkCallback) } catch (_: Exception) {}
        // Closes the connection so it does not outlive the ViewModel whose scope was collecting
        // its messages.
        conexion.desconectar()
        super.onCleared()
    }
}
