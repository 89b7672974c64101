package com.solmevia.client.network

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solmevia.client.data.BotonRemoto
import com.solmevia.client.data.EntradaDir
import com.solmevia.client.data.EntradaRemota
import com.solmevia.client.data.EstadoRemoto
import com.solmevia.client.data.MsgCliente
import com.solmevia.client.data.MsgServidor
import com.solmevia.client.data.ResultadoBusqueda
import com.solmevia.client.data.TandaRemota
import com.solmevia.client.data.TrackRemoto
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

// URL del servidor relay; la propiedad del sistema gradio.relay.url la cambia (p. ej. por un relay local).
private const val RELAY_URL = "wss://relay-server.example/ws"

/**
 * Gestor unificado de conexión con el servidor.
 *
 * Soporta dos modos de transporte:
 *  - TCP directo (WiFi local o red IP)
 *  - WebSocket a través de un relay (internet remoto)
 *
 * Implementa reconexión automática con backoff exponencial (5→60 seg),
 * heartbeat (Ping tras 60 seg sin datos en TCP, ping WebSocket cada 30 seg)
 * y cola de envío compartida por ambos transportes.
 */
class ConnectionManager {

    // ─── Estado de conexión ───
    internal val _estadoCon = MutableStateFlow<EstadoCon>(EstadoCon.Desconectado)
    val estadoCon: StateFlow<EstadoCon> = _estadoCon

    // ─── Flujo de mensajes del servidor ───
    private val _mensajes = MutableSharedFlow<MsgServidor>(extraBufferCapacity = 100)
    val mensajes: SharedFlow<MsgServidor> = _mensajes

    // ─── Flag de conexión activa ───
    // @Volatile para visibilidad inmediata entre hilos
    @Volatile
    internal var activa = false

    // ─── Cola de envío ───
    internal val cola = LinkedBlockingQueue<String>()

    // ─── Generación de conexión ───
    // AtomicInteger para que la generación sea visible desde los hilos de OkHttp
    internal val generacion = java.util.concurrent.atomic.AtomicInteger(0)

    // ─── Scope principal (sobrevive a reconexiones) ───
    internal val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private var jobConexion: Job? = null

    // ─── Recursos de red (accedidos desde hilo principal y hilos OkHttp/IO) ───
    // @Volatile para visibilidad inmediata entre hilos
    @Volatile private var socketActivo: Socket? = null
    @Volatile private var wsActivo: WebSocket? = null
    @Volatile private var okHttpClient: OkHttpClient? = null

    private val gson = Gson()

    // ─── API pública ───

    /**
     * Conecta al servidor por TCP directo (WiFi local o red IP).
     * Reconecta automáticamente con backoff exponencial si se cae.
     *
     * @param servidor Host o IP del servidor.
     * @param puerto Puerto TCP.
     * @param token Token de autenticación.
     */
    fun conectarTCP(servidor: String, puerto: Int, token: String) {
        desconectar()
        jobConexion = scope.launch {
            var espera = 5L
            _estadoCon.value = EstadoCon.Conectando

            while (isActive) {
                var error: Exception? = null
                var sesionCorrecta = false
                var conexion: Socket? = null

                try {
                    conexion = Socket(servidor, puerto)
                    conexion.soTimeout = 60_000
                    socketActivo = conexion
                    activa = true

                    val writer = java.io.PrintWriter(conexion.getOutputStream(), true)
                    val reader = java.io.BufferedReader(
                        java.io.InputStreamReader(conexion.getInputStream())
                    )

                    // Handshake de autenticación
                    writer.println(toJson(MsgCliente.Auth(token)))

                    // Tarea de escritura paralela — drena la cola al socket
                    val writerJob = launch {
                        while (isActive) {
                            val s = cola.poll(100, TimeUnit.MILLISECONDS) ?: continue
                            writer.println(s)
                        }
                    }

                    // Bucle de lectura (bloqueante, acotado por soTimeout)
                    try {
                        while (isActive) {
                            val linea = try {
                                reader.readLine()
                            } catch (_: SocketTimeoutException) {
                                // Timeout de lectura: enviar heartbeat y seguir
                                if (activa) writer.println(toJson(MsgCliente.Ping))
                                continue
                            } ?: break   // EOF → el servidor cerró la conexión
                            if (linea.isNotBlank()) procesarLinea(linea, token)
                        }
                        sesionCorrecta = true
                    } catch (_: Exception) {
                        // Socket cerrado voluntariamente (por desconectar()) o caído inesperadamente
                        sesionCorrecta = isActive
                    } finally {
                        writerJob.cancel()
                        activa = false
                        socketActivo = null
                        try { conexion.close() } catch (_: Exception) {}
                    }
                    // Cerrada antes de AuthOk: el servidor rechazó el token (su Error llega como mensaje)
                    if (isActive && _estadoCon.value !is EstadoCon.Conectado) throw java.io.IOException("el servidor cerró la conexión sin autenticar")
                } catch (_: CancellationException) {
                    // Coroutine cancelada (desconectar() fue llamado) — salir sin emitir error
                    break
                } catch (e: Exception) {
                    error = e
                }

                if (error != null) {
                    // Conexión fallida: notificar error y reintentar con backoff exponencial
                    activa = false
                    socketActivo = null
                    try { conexion?.close() } catch (_: Exception) {}
                    if (isActive) {
                        _estadoCon.value = EstadoCon.Error("$servidor:$puerto — ${error.message}")
                        delay(espera * 1000L)
                        if (!isActive) break
                        espera = minOf(espera * 2L, 60L)
                        _estadoCon.value = EstadoCon.Conectando
                    } else break
                } else if (isActive && sesionCorrecta) {
                    // Sesión terminada: reintentar con backoff exponencial
                    _estadoCon.value = EstadoCon.Desconectado
                    try { delay(espera * 1000L) } catch (_: CancellationException) { break }
                    if (!isActive) break
                    espera = minOf(espera * 2L, 60L)
                    _estadoCon.value = EstadoCon.Conectando
                } else break
            }

            activa = false
            socketActivo = null
            _estadoCon.value = EstadoCon.Desconectado
        }
    }

    /**
     * Conecta vía WebSocket a través del relay (acceso desde internet).
     * Reconecta con backoff exponencial si el relay se cae.
     *
     * @param relayId ID del servidor en el relay.
     * @param token Token de autenticación (el mismo que usa el modo TCP).
     */
    fun conectarRelay(relayId: String, token: String) {
        desconectar()
        val gen = generacion.get()
        jobConexion = scope.launch {
            var espera = 5L
            _estadoCon.value = EstadoCon.Conectando

            while (isActive) {
                val client = OkHttpClient.Builder()
                    .readTimeout(0, TimeUnit.MILLISECONDS)   // streaming continuo
                    .pingInterval(30, TimeUnit.SECONDS)
                    .build()
                okHttpClient = client

                val deferred = CompletableDeferred<Boolean>()
                val ws = client.newWebSocket(
                    Request.Builder().url(System.getProperty("gradio.relay.url", RELAY_URL)).build(),
                    object : WebSocketListener() {
                        override fun onOpen(webSocket: WebSocket, response: Response) {
                            val connect = JsonObject()
                            connect.addProperty("tipo", "connect")
                            connect.addProperty("id", relayId)
                            webSocket.send(connect.toString())
                        }

                        override fun onMessage(webSocket: WebSocket, text: String) {
                            if (generacion.get() != gen) return
                            scope.launch {
                                val linea = text.trim()
                                if (linea.isBlank()) return@launch

                                // Confirmación del relay: id válido — pasar a auth
                                val json = try { JsonParser.parseString(linea).asJsonObject } catch (_: Exception) { null }
                                val tipoR = json?.get("tipo")?.asString?.lowercase() ?: ""

                                if (tipoR == "connected") {
                                    webSocket.send(toJson(MsgCliente.Auth(token)))
                                    return@launch
                                }
                                // Error del relay: id no encontrado / offline
                                if (tipoR == "error") {
                                    val msg = json?.get("msg")?.asString ?: "ID no encontrado"
                                    _estadoCon.value = EstadoCon.Error("ID $relayId: $msg")
                                    delay(10_000)  // esperar antes de reintentar
                                    if (deferred.isActive) deferred.complete(true)
                                    return@launch
                                }

                                procesarLinea(linea, token)
                            }
                        }

                        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                            activa = false
                            // Si la generación cambió, no reintentar
                            if (generacion.get() == gen && deferred.isActive) deferred.complete(isActive)
                            else if (deferred.isActive) deferred.complete(false)
                        }

                        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                            activa = false
                            if (isActive && generacion.get() == gen) {
                                scope.launch {
                                    if (generacion.get() != gen) return@launch
                                    _estadoCon.value = EstadoCon.Error("relay: ${t.message ?: "error de conexión"}")
                                    if (deferred.isActive) deferred.complete(true)
                                }
                            } else if (deferred.isActive) deferred.complete(false)
                        }
                    }
                )
                wsActivo = ws

                // Tarea de envío (drena la cola al WebSocket)
                val enviarJob = launch {
                    while (isActive) {
                        val s = cola.poll(100, TimeUnit.MILLISECONDS) ?: continue
                        ws.send(s)
                    }
                }

                // Esperar a que se cierre la conexión
                val shouldRetry = try {
                    deferred.await()
                } catch (_: CancellationException) {
                    false
                } finally {
                    enviarJob.cancel()
                    ws.cancel()
                    wsActivo = null
                    try { client.dispatcher.executorService.shutdown() } catch (_: Exception) {}
                }
                // Solo reintentar si la coroutine sigue activa
                if (!shouldRetry || !isActive) break

                // Backoff exponencial antes del siguiente intento
                delay(espera * 1_000L)
                // Tras el delay, comprobar si fuimos cancelados (desconectar llamado)
                if (!isActive) break
                espera = minOf(espera * 2L, 60L)
                _estadoCon.value = EstadoCon.Conectando
            }

            activa = false
            wsActivo = null
            _estadoCon.value = EstadoCon.Desconectado
        }
    }

    /** Desconecta limpiamente. Cancela la coroutine de conexión y cierra el socket/WebSocket. */
    fun desconectar() {
        generacion.incrementAndGet()
        activa = false

        try { socketActivo?.close() } catch (_: Exception) {}
        socketActivo = null
        try { wsActivo?.cancel() } catch (_: Exception) {}
        wsActivo = null

        jobConexion?.cancel()
        jobConexion = null

        try { okHttpClient?.dispatcher?.executorService?.shutdown() } catch (_: Exception) {}
        okHttpClient = null

        cola.clear()
        _estadoCon.value = EstadoCon.Desconectado
    }

    /** Encola un mensaje para enviar al servidor si la conexión está activa. Seguro para llamar desde el hilo principal. */
    fun enviar(msg: MsgCliente) {
        if (activa) cola.offer(toJson(msg))
    }

    // ─── Procesamiento de líneas entrantes ───

    internal fun procesarLinea(linea: String, token: String) {
        val json = try {
            JsonParser.parseString(linea).asJsonObject
        } catch (_: Exception) { return }

        val tipo = json.get("tipo")?.asString ?: return
        val msg = parsearMsgServidor(tipo, json) ?: return

        if (msg is MsgServidor.AuthOk) {
            activa = true
            _estadoCon.value = EstadoCon.Conectado(msg.version)
            // Pedir estado inicial completo
            enviar(MsgCliente.ObtenerEstado)
            enviar(MsgCliente.ObtenerPlaylist)
            enviar(MsgCliente.ObtenerBotonera)
        } else {
            // En el hilo lector, para que las respuestas lleguen en el orden en que se recibieron
            runBlocking { _mensajes.emit(msg) }
        }
    }

    /**
     * Convierte un objeto JSON de respuesta del servidor en un MsgServidor tipado.
     */
    private fun parsearMsgServidor(tipo: String, obj: JsonObject): MsgServidor? {
        fun JsonObject.rawJson(campo: String) = this.get(campo)
        fun JsonObject.str(campo: String) = this.get(campo)?.asString ?: ""
        fun JsonObject.int(campo: String) = this.get(campo)?.asInt ?: 0
        fun JsonObject.bool(campo: String) = this.get(campo)?.asBoolean ?: false

        return when (tipo) {
            "AuthOk" -> MsgServidor.AuthOk(obj.str("version"))
            "Ok"     -> MsgServidor.Ok
            "Pong"   -> MsgServidor.Pong
            "Error"  -> MsgServidor.Error(obj.str("mensaje"))

            "EstadoObtenido" -> {
                val estado = gson.fromJson(obj.rawJson("estado"), EstadoRemoto::class.java)
                MsgServidor.EstadoObtenido(estado)
            }
            "EstadoCambiado" -> {
                val estado = gson.fromJson(obj.rawJson("estado"), EstadoRemoto::class.java)
                MsgServidor.EstadoCambiado(estado)
            }
            "PlaylistObtenida" -> {
                val tracks = gson.fromJson(obj.rawJson("tracks"), Array<TrackRemoto>::class.java).toList()
                MsgServidor.PlaylistObtenida(tracks)
            }
            "PlaylistCambiada" -> {
                val tracks = gson.fromJson(obj.rawJson("tracks"), Array<TrackRemoto>::class.java).toList()
                MsgServidor.PlaylistCambiada(tracks)
            }
            "BotoneraObtenida" -> {
                val botones = gson.fromJson(obj.rawJson("botones"), Array<BotonRemoto>::class.java).toList()
                MsgServidor.BotoneraObtenida(botones)
            }
            "BotoneraGuardada"    -> MsgServidor.BotoneraGuardada
            "ColaObtenida" -> {
                val items = gson.fromJson(obj.rawJson("items"), Array<String>::class.java).toList()
                MsgServidor.ColaObtenida(obj.str("tipo_cola"), items)
            }
            "ParrillaObtenida" -> {
                val items = gson.fromJson(obj.rawJson("items"), Array<String>::class.java).toList()
                MsgServidor.ParrillaObtenida(obj.int("dia"), obj.int("hora"), items)
            }
            "ParrillaGuardada"    -> MsgServidor.ParrillaGuardada
            "ResultadosBusqueda" -> {
                val items = gson.fromJson(obj.rawJson("resultados"), Array<ResultadoBusqueda>::class.java).toList()
                MsgServidor.ResultadosBusqueda(items)
            }
            "PautajeObtenido" -> {
                val entradas = gson.fromJson(obj.rawJson("entradas"), Array<EntradaRemota>::class.java).toList()
                MsgServidor.PautajeObtenido(obj.str("tipo_p"), obj.int("hora"), obj.int("minuto"), entradas)
            }
            "PautajeGuardado"     -> MsgServidor.PautajeGuardado
            "DirectorioListado" -> {
                val entradas = gson.fromJson(obj.rawJson("entradas"), Array<EntradaDir>::class.java).toList()
                MsgServidor.DirectorioListado(obj.str("ruta"), entradas)
            }
            "ProximasTandasObtenidas" -> {
                val tandas = gson.fromJson(obj.rawJson("tandas"), Array<TandaRemota>::class.java).toList()
                MsgServidor.ProximasTandasObtenidas(tandas)
            }
            "ReportesObtenidos" -> {
                val lineas = gson.fromJson(obj.rawJson("lineas"), Array<String>::class.java).toList()
                MsgServidor.ReportesObtenidos(lineas)
            }
            "IndiceActualizado" -> MsgServidor.IndiceActualizado(obj.bool("ok"), obj.str("mensaje"))
            else -> MsgServidor.Unknown
        }
    }

    // ─── Serialización de mensajes salientes a JSON ───

    internal fun toJson(msg: MsgCliente): String {
        val obj = JsonObject()
        obj.addProperty("tipo", msg.tipo)
        when (msg) {
            is MsgCliente.Auth              -> obj.addProperty("token", msg.token)
            // Obtener
            is MsgCliente.ObtenerParrilla   -> { obj.addProperty("dia", msg.dia); obj.addProperty("hora", msg.hora) }
            is MsgCliente.ObtenerCola       -> obj.addProperty("tipo_cola", msg.tipo_cola)
            is MsgCliente.Buscar            -> { obj.addProperty("consulta", msg.consulta); msg.ruta?.let { obj.addProperty("ruta", it) } }
            is MsgCliente.ObtenerPautaje    -> { obj.addProperty("tipo_p", msg.tipo_p); obj.addProperty("hora", msg.hora); obj.addProperty("minuto", msg.minuto) }
            is MsgCliente.ListarDir        -> obj.addProperty("ruta", msg.ruta)
            is MsgCliente.ObtenerReportes  -> { obj.addProperty("tipo_r", msg.tipo_r); obj.addProperty("fecha", msg.fecha) }
            // Modificar
            is MsgCliente.ComandoPlayer     -> obj.addProperty("cmd", msg.cmd)
            is MsgCliente.SetVolumen        -> obj.addProperty("upvol", msg.upvol)
            is MsgCliente.ReproducirAhora   -> obj.addProperty("ruta", msg.ruta)
            is MsgCliente.PlaylistPlayAhora -> { obj.addProperty("ruta", msg.ruta); obj.addProperty("duracion", msg.duracion) }
            is MsgCliente.AgregarAlPlaylist -> { obj.addProperty("ruta", msg.ruta); obj.addProperty("duracion", msg.duracion); obj.addProperty("al_inicio", msg.alInicio) }
            is MsgCliente.EliminarDePlaylist -> obj.addProperty("indice", msg.indice)
            is MsgCliente.MoverEnPlaylist   -> { obj.addProperty("indice", msg.indice); obj.addProperty("arriba", msg.arriba) }
            is MsgCliente.GuardarBotonera   -> obj.add("botones", gson.toJsonTree(msg.botones))
            is MsgCliente.EliminarDeCola    -> { obj.addProperty("tipo_cola", msg.tipo_cola); obj.addProperty("indice", msg.indice) }
            is MsgCliente.GuardarParrilla   -> { obj.addProperty("dia", msg.dia); obj.addProperty("hora", msg.hora); obj.add("items", gson.toJsonTree(msg.items)) }
            is MsgCliente.GuardarPautaje    -> { obj.addProperty("tipo_p", msg.tipo_p); obj.addProperty("hora", msg.hora); obj.addProperty("minuto", msg.minuto); obj.add("entradas", gson.toJsonTree(msg.entradas)) }
            is MsgCliente.ReproducirTanda   -> { obj.addProperty("hora", msg.hora); obj.addProperty("minuto", msg.minuto); obj.add("items", gson.toJsonTree(msg.items)) }
            else -> { }
        }
        return obj.toString()
    }
}
