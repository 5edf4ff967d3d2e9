/*
 * Adapts a per-tile content-type function to index lookup over the held list; a null result passes
 * through unchanged, and an out-of-range index throws.
 */
package ru.ixnorix.pair.app.ui

/** Maps a list index to the content type of the tile at that index. */
internal class DeckShelfContentTypeAt(
    private val contentType: (DeckTile) -> Any?,
    private val items: List<DeckTile>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
