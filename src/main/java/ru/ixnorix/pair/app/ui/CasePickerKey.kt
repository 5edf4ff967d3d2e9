/*
 * Turns a per-case key into the index-based key that lazy lists take.
 */
package ru.ixnorix.pair.app.ui

// Ключ элемента списка дел по его индексу.
internal class CasePickerKey(private val key: (DetectiveRules.Case) -> Any, private val items: List<DetectiveRules.Case>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
