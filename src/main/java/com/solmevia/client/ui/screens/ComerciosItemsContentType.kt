package com.solmevia.client.ui.screens

/**
 * Every index maps to null, so all items share one content type.
 */
class ComerciosItemsContentType(
    private val items: List<Any>,
) : (Int) -> Any? {
    // Touches the item for bounds checking; no content type is assigned
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
