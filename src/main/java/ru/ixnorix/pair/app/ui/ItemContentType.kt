/*
 * Reports a null content type for every index in items.
 */
package ru.ixnorix.pair.app.ui

private class ItemContentType(private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
