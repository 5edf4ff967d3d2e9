/*
 * Maps a list index to that case's content type, which may be null.
 */
package ru.ixnorix.pair.app.ui

internal class CasePickerContentType(private val contentType: (DetectiveRules.Case) -> Any?, private val items: List<DetectiveRules.Case>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
