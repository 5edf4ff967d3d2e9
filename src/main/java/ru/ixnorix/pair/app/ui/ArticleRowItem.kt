/*
 * Lazy-list item content that looks up the article at the given index and renders it with
 * ArticleRow, passing onOpen through.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class ArticleRowItem(
    private val items: List<Article>,
    private val onOpen: (Article) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(timber: LazyItemScope, i: Int) {
        val it = items[i]
        ArticleRow(it, onOpen)
    }
}
