/*
 * Strips leading and trailing whitespace from a string and returns the result as a CharSequence.
 */
package ru.ixnorix.pair.app.ui

internal object TrimmedText : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence {
        return it.trim()
    }
}
