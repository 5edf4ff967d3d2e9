/*
 * Holds immutable map screen state. In own view, result prefers ownResult and falls back to result
 * when ownResult is null; shared stays false in own view.
 */
package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.CatalogProduct
import ru.ixnorix.pair.app.net.MapResponse
import ru.ixnorix.pair.app.net.MapResult

data class MapUi(
    val loading: Boolean = false,
    val error: String? = null,
    val data: MapResponse? = null,
    val numbers: Boolean = false,
    val tab: MapTab = MapTab.MAIN,
    val expanded: Set<String> = emptySet(),
    val ownView: Boolean = false,
    val domain: String? = null,
    val busy: Boolean = false,
    val notice: String? = null,
    val offer: CatalogProduct? = null,
) {
    // В своём виде берём собственный результат, если он есть.
    val result: MapResult? get() = data?.let { if (ownView) it.ownResult ?: it.result else it.result }
    /**
     * False when data is null, and also false in own view even if the response is shared.
     */
    val shared: Boolean get() = data?.shared == true && !ownView
}
