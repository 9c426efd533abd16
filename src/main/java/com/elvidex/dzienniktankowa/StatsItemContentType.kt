package com.elvidex.dzienniktankowa

/**
 * Maps a LazyColumn item index to the content type of the item at that index.
 */
class StatsItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * index must lie within items, or items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
