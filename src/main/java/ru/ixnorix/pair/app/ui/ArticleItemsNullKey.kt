/*
 * Key function that yields null for every item, whatever its value.
 */
package ru.ixnorix.pair.app.ui

object ArticleItemsNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
