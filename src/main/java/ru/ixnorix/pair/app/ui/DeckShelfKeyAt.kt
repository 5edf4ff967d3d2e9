/*
 * Adapts a per-tile key function to index lookup; items[index] throws when the index falls outside
 * the list.
 */
package ru.ixnorix.pair.app.ui

/** Maps a list index to the key of the tile at that index. */
internal class DeckShelfKeyAt(
    private val key: (DeckTile) -> Any,
    private val items: List<DeckTile>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
