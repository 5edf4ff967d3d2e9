/*
 * Key function that ignores its item and always returns null.
 */
package ru.ixnorix.pair.app.ui

object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
