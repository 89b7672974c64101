/*
 * Returns key(index, items[index]) as the key for each lazy-list item.
 */
package com.solmevia.client.ui.screens

class ComerciosItemsKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
