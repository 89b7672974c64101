/*
 * Checks that ConnectionManager emits parsed server messages in the order their lines were
 * processed. It pushes 2000 ParrillaObtenida lines whose hora counts up from 0, then compares the
 * hora of each received message against that sequence.
 */
package com.solmevia.client

import com.solmevia.client.data.MsgServidor
import com.solmevia.client.network.ConnectionManager
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class ConnectionManagerTest {
    /** Replies sent back to back (one per tap on "Hora siguiente") must not overtake each other. */
    @Test
    fun repliesComeOutInTheOrderTheyArrived() = runBlocking {
        val conexion = ConnectionManager()
        // UNDISPATCHED runs the collector up to its first suspension before the first
        // procesarLinea call, so collection has begun before any message is emitted. take(2000)
        // ends collection once all of them have arrived.
        val recibidas = async(start = CoroutineStart.UNDISPATCHED) { conexion.mensajes.take(2000).toList() }
        repeat(2000) { conexion.procesarLinea("""{"tipo":"ParrillaObtenida","dia":1,"hora":$it,"items":[]}""", TOKEN) }
        assertEquals((0 until 2000).toList(), recibidas.await().map { (it as MsgServidor.ParrillaObtenida).hora })
    }
}
