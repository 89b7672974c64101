#!/usr/bin/env python3
"""Stand-in for the WebSocket relay, a server that can't be had here.

Listens on ws://127.0.0.1:PORT/ws and maps server IDs to host:port. A client's first text frame
{"tipo":"connect","id":ID} with a known ID opens TCP to that server and is answered {"tipo":"connected"};
from then on text frames go to the server as lines and its lines come back as text frames, until
either side closes. An unknown ID gets {"tipo":"error","msg":...}. Needs Debian's python3-websockets.

    /usr/bin/python3 stubs/relay.py --port 8765 --route 12345678=127.0.0.1:7777
    (--port 0 takes a free port; the port is printed on the first line)
"""
import argparse
import asyncio
import json

import websockets


async def pasar_al_servidor(ws, escritor):
    async for trama in ws:
        escritor.write(trama.encode() + b"\n" if isinstance(trama, str) else trama)
        await escritor.drain()


async def pasar_al_cliente(lector, ws):
    while linea := await lector.readline():
        if linea.strip():
            await ws.send(linea.decode().strip())


def relay(rutas):
    async def atender(ws, path=None):
        if (path or getattr(ws, "path", "/ws")) != "/ws":
            await ws.close(1008, "ruta desconocida")
            return
        try:
            pedido = json.loads(await ws.recv())
        except (ValueError, websockets.ConnectionClosed):
            return
        destino = rutas.get(str(pedido.get("id"))) if pedido.get("tipo") == "connect" else None
        if destino is None:
            await ws.send(json.dumps({"tipo": "error", "msg": f"servidor {pedido.get('id')} no registrado"}))
            await ws.close()
            return
        host, puerto = destino.rsplit(":", 1)
        try:
            lector, escritor = await asyncio.open_connection(host, int(puerto))
        except OSError as e:
            await ws.send(json.dumps({"tipo": "error", "msg": f"servidor {pedido['id']} fuera de línea ({e})"}))
            await ws.close()
            return
        await ws.send(json.dumps({"tipo": "connected"}))
        tareas = [asyncio.ensure_future(pasar_al_servidor(ws, escritor)),
                  asyncio.ensure_future(pasar_al_cliente(lector, ws))]
        try:
            await asyncio.wait(tareas, return_when=asyncio.FIRST_COMPLETED)
        finally:
            for t in tareas:
                t.cancel()
            escritor.close()
            await ws.close()
    return atender


async def main():
    p = argparse.ArgumentParser(description="Stand-in WebSocket relay (127.0.0.1)")
    p.add_argument("--port", type=int, default=8765, help="0 takes a free port")
    p.add_argument("--route", action="append", default=[], metavar="ID=HOST:PORT")
    a = p.parse_args()
    rutas = dict(r.split("=", 1) for r in a.route)
    async with websockets.serve(relay(rutas), "127.0.0.1", a.port) as servidor:
        print(servidor.sockets[0].getsockname()[1], flush=True)
        await asyncio.Future()


if __name__ == "__main__":
    asyncio.run(main())
