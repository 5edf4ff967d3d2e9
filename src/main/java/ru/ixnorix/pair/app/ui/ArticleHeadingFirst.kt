/*
 * Marks the receiving semantics node as a heading, letting accessibility services navigate between
 * headings.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading

internal object ArticleHeadingFirst : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.heading()
    }
}
