#!/usr/bin/env python3
"""Stand-in for the radio automation server, a host program that can't be had here.

It speaks the protocol of the app's ConnectionManager on 127.0.0.1: one JSON object per line, field
`tipo` names the message. Every reply is computed from its own state and the request: a player that
"plays" the WAV files of a music folder by the clock (durations read from the files), the playlist,
the comerciales / eventos / eventos_espera queues, parrilla and pautaje slots, upcoming tandas from
the saved comerciales pautaje, a search over the folder's file names and a log of what it played
(the reports). The botonera (read anew on each request) and the starting playlist, queues and slots come from
a data file.

    /usr/bin/python3 stubs/radio_server.py --port 7777 --token secreto
    (--port 0 takes a free port; the port is printed on the first line)
"""
import argparse
import datetime as dt
import functools
import json
import os
import socketserver
import threading
import time
import wave

VERSION = "1.0-stand-in"
AQUI = os.path.dirname(os.path.abspath(__file__))
COLAS = ("comerciales", "eventos", "eventos_espera")


class Fallo(Exception):
    """A request that can't be done: answered with Error{mensaje}."""


@functools.lru_cache(maxsize=None)
def duracion(ruta):
    """Seconds of a WAV file, from its header (read once: the clock asks often); 0 when it can't be read."""
    try:
        with wave.open(ruta) as w:
            return w.getnframes() / w.getframerate()
    except (OSError, EOFError, wave.Error):
        return 0.0


def mss(secs):
    s = int(secs)
    return f"{s // 60}:{s % 60:02d}"


def nombre(ruta):
    return os.path.splitext(os.path.basename(ruta))[0]


def vigente(entrada, fecha):
    """An entry plays on a date when its day letter is on ('0' is off, Monday first) and the date
    lies in its range (yyyy-MM-dd or yyyyMMdd; a blank end is open)."""
    dias, dia = entrada.get("dias", ""), fecha.weekday()
    if dia >= len(dias) or dias[dia] == "0":
        return False
    f = fecha.strftime("%Y%m%d")
    ini, fin = (entrada.get(k, "").replace("-", "") for k in ("inicio", "fin"))
    return (not ini or ini <= f) and (not fin or f <= fin)


class Radio:
    def __init__(self, archivo, musica):
        self.lock = threading.RLock()
        self.archivo, self.musica = archivo, os.path.abspath(musica)
        datos = self.leer()
        self.playlist = [self.ruta(f) for f in datos.get("playlist", [])]
        self.colas = {c: [self.ruta(f) for f in datos.get("colas", {}).get(c, [])] for c in COLAS}
        self.activos = {"comerciales": False, "eventos": False}
        self.cola_desde = {"comerciales": 0.0, "eventos": 0.0}
        self.parrilla = {(p["dia"], p["hora"]): [self.ruta(f) for f in p["items"]] for p in datos.get("parrilla", [])}
        self.pautaje = {(p["tipo_p"], p["hora"], p["minuto"]): [dict(e, ruta=self.ruta(e["ruta"])) for e in p["entradas"]]
                        for p in datos.get("pautaje", [])}
        self.log = {}  # (tipo, yyyyMMdd) -> lines
        self.indice = 0
        self.actual, self.dur = "", 0.0
        self.reproduciendo = self.pausado = self.stop_after = False
        self.desde = 0.0  # monotonic time at which the current file would have started
        self.pos_pausa = 0.0
        self.upvol = self.downvol = 85
        self.minuto_visto = None
        self.segundo_visto = -1

    def leer(self):
        with open(self.archivo, encoding="utf-8") as f:
            return json.load(f)

    def ruta(self, f):
        return os.path.join(self.musica, f)

    def botones(self):
        """The botonera as the data file has it now (re-read on each request)."""
        return [{"indice": i, "etiqueta": b.get("etiqueta", ""), "ruta": self.ruta(b["ruta"]), "color": b.get("color", "")}
                for i, b in enumerate(self.leer().get("botones", []))]

    def registrar(self, tipo, texto):
        ahora = dt.datetime.now()
        self.log.setdefault((tipo, ahora.strftime("%Y%m%d")), []).append(f"{ahora:%H:%M:%S} {texto}")

    # ── player ──────────────────────────────────────────────────────────
    def posicion(self):
        if self.reproduciendo:
            return time.monotonic() - self.desde
        return self.pos_pausa if self.pausado else 0.0

    def estado(self):
        return {"reproduciendo": self.reproduciendo, "pausado": self.pausado, "track_actual": self.actual,
                "titulo_actual": nombre(self.actual) if self.actual else "",
                "posicion_secs": round(self.posicion(), 1), "duracion_secs": round(self.dur, 1),
                "upvol": self.upvol, "downvol": self.downvol,
                "comerciales_activos": self.activos["comerciales"], "eventos_activos": self.activos["eventos"],
                "num_comerciales": len(self.colas["comerciales"]), "num_eventos": len(self.colas["eventos"]),
                "num_eventos_espera": len(self.colas["eventos_espera"]), "indice_actual": self.indice}

    def empezar(self, ruta):
        if not os.path.isfile(ruta):
            self.registrar("parrilla", f"ERROR archivo no encontrado: {ruta}")
            raise Fallo(f"archivo no encontrado: {os.path.basename(ruta)}")
        self.actual, self.dur = ruta, duracion(ruta)
        self.desde, self.reproduciendo, self.pausado = time.monotonic(), True, False
        self.registrar("parrilla", os.path.basename(ruta))

    def parar(self):
        self.reproduciendo = self.pausado = self.stop_after = False

    def del_playlist(self):
        if not self.playlist:
            raise Fallo("la playlist está vacía")
        self.indice %= len(self.playlist)
        self.empezar(self.playlist[self.indice])

    def comando(self, cmd):
        if cmd == "play":
            if self.pausado:
                self.desde, self.reproduciendo, self.pausado = time.monotonic() - self.pos_pausa, True, False
            elif not self.reproduciendo:
                self.del_playlist()
        elif cmd == "pause":
            if self.reproduciendo:
                self.pos_pausa, self.reproduciendo, self.pausado = self.posicion(), False, True
        elif cmd == "stop":
            self.parar()
        elif cmd == "siguiente":
            self.indice += 1
            self.del_playlist()
        elif cmd == "stop_after":
            self.stop_after = self.reproduciendo
        else:
            raise Fallo(f"comando desconocido: {cmd}")

    # ── queues ──────────────────────────────────────────────────────────
    def encolar(self, cola, rutas, tipo_log, titulo):
        existentes = [r for r in rutas if os.path.isfile(r)]
        for r in rutas:
            if r not in existentes:
                self.registrar(tipo_log, f"ERROR archivo no encontrado: {r}")
        if not existentes:
            return
        self.registrar(tipo_log, titulo + ", ".join(os.path.basename(r) for r in existentes))
        if not self.activos[cola] or not self.colas[cola]:
            self.cola_desde[cola] = time.monotonic()
        self.colas[cola].extend(existentes)
        self.activos[cola] = True

    def tick(self):
        """Moves the clock on: ends files and queue items whose time is up and starts what the
        pautaje schedules for this minute. True when the state changed (or the position's second)."""
        segundo = int(self.posicion()) if self.reproduciendo else -1
        cambio, self.segundo_visto = segundo != self.segundo_visto, segundo  # the position, once a second
        if self.reproduciendo and self.posicion() >= self.dur:
            cambio = True
            if self.stop_after or not self.playlist:
                self.parar()
            else:
                # After a playlist file the next one plays; after another file the playlist resumes.
                if self.indice < len(self.playlist) and self.actual == self.playlist[self.indice]:
                    self.indice += 1
                try:
                    self.del_playlist()
                except Fallo:
                    self.parar()
        for cola in self.activos:
            items = self.colas[cola]
            while self.activos[cola] and items and time.monotonic() - self.cola_desde[cola] >= duracion(items[0]):
                self.cola_desde[cola] += duracion(items.pop(0))
                cambio = True
            if self.activos[cola] and not items:
                self.activos[cola], cambio = False, True
        ahora = dt.datetime.now()
        minuto = ahora.strftime("%Y%m%d%H%M")
        if minuto != self.minuto_visto:
            self.minuto_visto = minuto
            for tipo in ("comerciales", "eventos"):
                entradas = [e for e in self.pautaje.get((tipo, ahora.hour, ahora.minute), []) if vigente(e, ahora.date())]
                if entradas:
                    self.encolar(tipo, [e["ruta"] for e in entradas], tipo, f"Pautaje {ahora:%H:%M}: ")
                    cambio = True
        return cambio

    def proximas_tandas(self):
        ahora = dt.datetime.now()
        tandas = []
        for (tipo, hora, minuto), entradas in self.pautaje.items():
            if tipo != "comerciales":
                continue
            for d in range(8):
                cuando = dt.datetime.combine(ahora.date() + dt.timedelta(days=d), dt.time(hora, minuto))
                activas = [e for e in entradas if vigente(e, cuando.date())]
                if ahora < cuando <= ahora + dt.timedelta(days=7) and activas:
                    items = [{"ruta": e["ruta"], "nombre": nombre(e["ruta"]), "duracion_secs": duracion(e["ruta"])}
                             for e in activas]
                    tandas.append((cuando, {"hora": hora, "minuto": minuto, "items": items,
                                            "duracion_total_secs": sum(i["duracion_secs"] for i in items)}))
                    break
        return [t for _, t in sorted(tandas, key=lambda par: par[0])]

    # ── requests ────────────────────────────────────────────────────────
    def atender(self, m):
        """Answers one request: (reply or None, whether the player state changed)."""
        tipo = m.get("tipo")
        if tipo == "Ping":
            return {"tipo": "Pong"}, False
        if tipo == "ObtenerEstado":
            return {"tipo": "EstadoObtenido", "estado": self.estado()}, False
        if tipo == "ComandoPlayer":
            self.comando(m.get("cmd"))
            return None, True
        if tipo == "SetVolumen":
            self.upvol = max(0, min(100, int(m["upvol"])))
            return None, True
        if tipo == "ReproducirAhora":
            self.empezar(m["ruta"])
            return None, True
        if tipo == "PlaylistPlayAhora":
            if m["ruta"] not in self.playlist:
                raise Fallo(f"no está en la playlist: {os.path.basename(m['ruta'])}")
            self.indice = self.playlist.index(m["ruta"])
            self.empezar(m["ruta"])
            return None, True
        if tipo == "StopGeneral":
            self.parar()
            self.activos = dict.fromkeys(self.activos, False)
            return None, True
        if tipo == "ObtenerPlaylist":
            return {"tipo": "PlaylistObtenida", "tracks": [{"ruta": r, "duracion": mss(duracion(r)), "titulo": nombre(r)}
                                                            for r in self.playlist]}, False
        if tipo == "AgregarAlPlaylist":
            if not os.path.isfile(m["ruta"]):
                raise Fallo(f"archivo no encontrado: {os.path.basename(m['ruta'])}")
            if m.get("al_inicio"):
                self.playlist.insert(0, m["ruta"])
                if len(self.playlist) > 1:
                    self.indice += 1  # the same file stays current
            else:
                self.playlist.append(m["ruta"])
            return None, True
        if tipo == "EliminarDePlaylist":
            i = self.indice_valido(m, self.playlist)
            del self.playlist[i]
            if i < self.indice:
                self.indice -= 1
            return None, True
        if tipo == "MoverEnPlaylist":
            i = self.indice_valido(m, self.playlist)
            j = i - 1 if m.get("arriba") else i + 1
            if 0 <= j < len(self.playlist):
                pl = self.playlist
                pl[i], pl[j] = pl[j], pl[i]
                self.indice = {i: j, j: i}.get(self.indice, self.indice)
            return None, True
        if tipo == "Buscar":
            carpeta, q = m.get("ruta") or self.musica, m.get("consulta", "").lower()
            hallados = sorted(os.path.join(d, f) for d, _, fs in os.walk(carpeta) for f in fs
                              if f.lower().endswith(".wav") and q in f.lower())
            return {"tipo": "ResultadosBusqueda", "resultados": [{"ruta": r, "nombre": nombre(r), "duracion": mss(duracion(r))}
                                                                 for r in hallados]}, False
        if tipo == "ObtenerBotonera":
            return {"tipo": "BotoneraObtenida", "botones": self.botones()}, False
        if tipo == "ObtenerParrilla":
            return {"tipo": "ParrillaObtenida", "dia": m["dia"], "hora": m["hora"],
                    "items": self.parrilla.get((m["dia"], m["hora"]), [])}, False
        if tipo == "GuardarParrilla":
            self.parrilla[(m["dia"], m["hora"])] = list(m["items"])
            return {"tipo": "ParrillaGuardada"}, False
        if tipo == "ObtenerPautaje":
            return {"tipo": "PautajeObtenido", "tipo_p": m["tipo_p"], "hora": m["hora"], "minuto": m["minuto"],
                    "entradas": self.pautaje.get((m["tipo_p"], m["hora"], m["minuto"]), [])}, False
        if tipo == "GuardarPautaje":
            self.pautaje[(m["tipo_p"], m["hora"], m["minuto"])] = list(m["entradas"])
            return {"tipo": "PautajeGuardado"}, False
        if tipo == "ObtenerCola":
            return self.cola(m), False
        if tipo == "EliminarDeCola":
            cola = self.colas[self.cola(m)["tipo_cola"]]
            i = self.indice_valido(m, cola)
            del cola[i]
            if i == 0 and m["tipo_cola"] in self.cola_desde:
                self.cola_desde[m["tipo_cola"]] = time.monotonic()  # the next item starts now
            return self.cola(m), True
        if tipo in ("VaciarComerciales", "VaciarEventos", "VaciarEventosEspera"):
            nombre_cola = {"VaciarComerciales": "comerciales", "VaciarEventos": "eventos"}.get(tipo, "eventos_espera")
            self.colas[nombre_cola].clear()
            self.tick()
            return {"tipo": "Ok"}, True
        if tipo == "ReproducirTanda":
            self.encolar("comerciales", list(m["items"]), "comerciales", f"Tanda {m['hora']:02d}:{m['minuto']:02d}: ")
            return self.cola({"tipo_cola": "comerciales"}), True
        if tipo == "ObtenerProximasTandas":
            return {"tipo": "ProximasTandasObtenidas", "tandas": self.proximas_tandas()}, False
        if tipo == "ObtenerReportes":
            return {"tipo": "ReportesObtenidos", "lineas": self.log.get((m["tipo_r"], m["fecha"]), [])}, False
        raise Fallo(f"mensaje desconocido: {tipo}")

    def cola(self, m):
        if m.get("tipo_cola") not in COLAS:
            raise Fallo(f"cola desconocida: {m.get('tipo_cola')}")
        return {"tipo": "ColaObtenida", "tipo_cola": m["tipo_cola"], "items": self.colas[m["tipo_cola"]]}

    @staticmethod
    def indice_valido(m, lista):
        i = int(m.get("indice", -1))
        if not 0 <= i < len(lista):
            raise Fallo(f"índice fuera de rango: {i}")
        return i


class Sesion(socketserver.StreamRequestHandler):
    def enviar(self, obj):
        with self.wlock:
            self.wfile.write((json.dumps(obj) + "\n").encode())

    def handle(self):
        srv, radio = self.server, self.server.radio
        self.wlock = threading.Lock()
        try:
            for linea in self.rfile:
                if not linea.strip():
                    continue
                try:
                    m = json.loads(linea)
                except ValueError:
                    self.enviar({"tipo": "Error", "mensaje": "JSON inválido"})
                    continue
                if self not in srv.sesiones:
                    if m.get("tipo") != "Auth" or m.get("token") != srv.token:
                        self.enviar({"tipo": "Error", "mensaje": "token inválido"})
                        return
                    srv.sesiones.add(self)
                    self.enviar({"tipo": "AuthOk", "version": VERSION})
                    continue
                with radio.lock:
                    try:
                        respuesta, cambio = radio.atender(m)
                    except Fallo as e:
                        respuesta, cambio = {"tipo": "Error", "mensaje": str(e)}, False
                    except (KeyError, TypeError, ValueError) as e:
                        respuesta, cambio = {"tipo": "Error", "mensaje": f"petición inválida: {e}"}, False
                    if respuesta:
                        self.enviar(respuesta)
                    if cambio:
                        srv.difundir(radio)
        except OSError:
            pass
        finally:
            srv.sesiones.discard(self)


class Servidor(socketserver.ThreadingTCPServer):
    daemon_threads = True
    allow_reuse_address = True

    def difundir(self, radio):
        aviso = {"tipo": "EstadoCambiado", "estado": radio.estado()}
        for s in list(self.sesiones):
            try:
                s.enviar(aviso)
            except OSError:
                self.sesiones.discard(s)


def main():
    p = argparse.ArgumentParser(description="Stand-in radio automation server (127.0.0.1)")
    p.add_argument("--port", type=int, default=7777, help="0 takes a free port")
    p.add_argument("--token", default="secreto")
    p.add_argument("--data", default=os.path.join(AQUI, "data.json"))
    p.add_argument("--music", default=os.path.join(AQUI, "music"))
    a = p.parse_args()
    radio = Radio(a.data, a.music)
    srv = Servidor(("127.0.0.1", a.port), Sesion)
    srv.radio, srv.token, srv.sesiones = radio, a.token, set()
    print(srv.server_address[1], flush=True)

    def reloj():
        while True:
            time.sleep(0.2)
            with radio.lock:
                if radio.tick():
                    srv.difundir(radio)

    threading.Thread(target=reloj, daemon=True).start()
    srv.serve_forever()


if __name__ == "__main__":
    main()
