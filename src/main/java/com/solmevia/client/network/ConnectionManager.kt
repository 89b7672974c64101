package com.solmevia.client.network

// URL del servidor relay.
private const val RELAY_URL = "wss://relay-server.example/ws"
