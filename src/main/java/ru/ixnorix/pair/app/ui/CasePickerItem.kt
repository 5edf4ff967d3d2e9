/*
 * Draws the case at a given index as a CaseCard and passes onPick through unchanged.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Содержимое элемента списка дел: карточка дела по индексу.
internal class CasePickerItem(private val items: List<DetectiveRules.Case>, private val onPick: (DetectiveRules.Case) -> Unit) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or the lookup throws.
        CaseCard(items[index], onPick)
    }
}
