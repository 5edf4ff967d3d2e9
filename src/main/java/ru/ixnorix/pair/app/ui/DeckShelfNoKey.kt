/*
 * Stateless singleton function that ignores its tile argument and always returns null.
 */
package ru.ixnorix.pair.app.ui

/** Yields null for every tile. */
internal object DeckShelfNoKey : (DeckTile) -> Any? {
    override fun invoke(tile: DeckTile): Any? = null
}
