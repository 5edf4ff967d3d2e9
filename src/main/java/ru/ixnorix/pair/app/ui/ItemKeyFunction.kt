/*
 * Turns a per-item key into an index lookup; bad indices throw.
 */
package ru.ixnorix.pair.app.ui

class ItemKeyFunction<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
