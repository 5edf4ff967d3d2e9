/*
 * Receives (scrolling, offset) pairs from a flow and passes the settled row index to whichever
 * callback report currently holds.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

private class WheelReporter(
    private val values: List<String>,
    private val report: State<(Int) -> Unit>,
) : FlowCollector<Pair<Boolean, Int>> {
    /**
     * values must not be empty, because coerceIn(0, -1) throws.
     */
    override suspend fun emit(value: Pair<Boolean, Int>) {
        val (scrolling, offset) = value
        // Report the index, kept within the list, only once scrolling has stopped.
        if (!scrolling) report.value(offset.coerceIn(0, values.size - 1))
    }
}
