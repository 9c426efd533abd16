/*
 * Maps an index to the key of the item there.
 */
package com.elvidex.dzienniktankowa

class ItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
