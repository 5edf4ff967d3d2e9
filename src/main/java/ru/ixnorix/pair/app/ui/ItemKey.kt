/*
 * Makes a list key by passing an index and its item to key.
 */
package ru.ixnorix.pair.app.ui

private class ItemKey(private val key: (Int, Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
