package com.solmevia.client.ui.screens

class PlaylistContentType(private val items: List<*>) : (Int) -> Any? {
    // No content type is assigned; the item is only read.
    override fun invoke(p1: Int): Any? {
        // Even unused, this read throws for an out-of-range index.
        items[p1]
        return null
    }
}
