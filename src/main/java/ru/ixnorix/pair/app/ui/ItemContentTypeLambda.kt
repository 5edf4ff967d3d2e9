/*
 * Maps a lazy-list index to the content type of that article.
 */
package ru.ixnorix.pair.app.ui

private class ItemContentTypeLambda(
    private val contentType: (Article) -> Any?,
    private val items: List<Article>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
