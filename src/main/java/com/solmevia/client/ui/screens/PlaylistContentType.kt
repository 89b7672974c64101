package com.solmevia.client.ui.screens

class PlaylistContentType(private val items: List<*>) : (Int) -> Any? {
    // No content type is assigned; the item is only read.
    override fun invoke(index: Int): Any? {
        // Even unused, this read throws for an out-of-range index.
        items[index]
        return null
    }
}
