/*
 * Turns an item-based content-type function into an index-based one, mirroring ArticleItemsKeyAt.
 */
package ru.ixnorix.pair.app.ui

/** Maps a list index to the content type of the item at that position. */
class ArticleItemsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Looks up items on every call instead of caching the types.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
