/*
 * Puts active weeks before inactive ones and compares nothing else.
 */
package ru.ixnorix.pair.app.ui

import kotlin.comparisons.compareValues

import ru.ixnorix.pair.app.net.WeekView

/**
 * Порядок недель во вкладке «Вместе»: сначала активные, потом остальные.
 */
class TogetherTabComparator : Comparator<WeekView> {
    /**
     * Inactive maps to 1, so active versus inactive gives -1, and two weeks with the same flag
     * give 0.
     */
    override fun compare(a: WeekView, b: WeekView): Int =
        compareValues(if (!a.active) 1 else 0, if (!b.active) 1 else 0)
}
