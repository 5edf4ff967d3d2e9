/*
 * Tags the receiving semantics node as a heading, with the same effect as ArticleHeadingFirst.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading

internal object ArticleHeadingSecond : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.heading()
    }
}
