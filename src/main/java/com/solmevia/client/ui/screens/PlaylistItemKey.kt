/*
 * Turns a key function of index and item into one of index alone.
 */
package com.solmevia.client.ui.screens

class PlaylistItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(i, items[i])
}
