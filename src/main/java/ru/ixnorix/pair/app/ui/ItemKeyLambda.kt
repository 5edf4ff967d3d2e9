/*
 * Maps a lazy-list index to the key of that article.
 */
package ru.ixnorix.pair.app.ui

private class ItemKeyLambda(
    private val key: (Article) -> Any,
    private val items: List<Article>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
