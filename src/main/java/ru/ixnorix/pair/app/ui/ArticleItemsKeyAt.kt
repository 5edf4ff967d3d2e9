/*
 * Turns an item-based key function into an index-based one over a fixed list.
 */
package ru.ixnorix.pair.app.ui

/** Maps a list index to the key of the item at that position. */
class ArticleItemsKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Standard lists throw for an out-of-range index.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
