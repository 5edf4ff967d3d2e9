/*
 * Pairs the server's weeks overview with interface flags and finds the active and the open week by
 * id.
 */
package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.WeekView
import ru.ixnorix.pair.app.net.WeeksOverview

/** Недели: что отдал сервер и её состояние в интерфейсе. */
data class WeeksUi(
    val data: WeeksOverview? = null,
    val available: Boolean = false,
    val loading: Boolean = false,
    val busy: Boolean = false,
    val error: String? = null,
    val notice: String? = null,
    val open: String? = null,
) {
    /**
     * Null when data is missing or no week id matches; with duplicate ids the first match wins.
     */
    val active: WeekView?
        get() = data?.weeks?.firstOrNull { it.id == data.active }
    val shown: WeekView?
        get() = data?.weeks?.firstOrNull { it.id == open }
}
