/*
 * The pair map and its shade: tabs, scales, domains, words and the sharing controls. Stateless:
 * shows MapUi and reports taps through MapActions.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ru.ixnorix.pair.app.MapUi
import ru.ixnorix.pair.app.net.PairState

@Composable
internal fun MapScreen(ui: MapUi, pair: PairState, shade: Boolean, actions: MapActions) {
    Column(Modifier.fillMaxSize()) {
        FlowBar(if (shade) "Оттенки" else "Карта пары", null, Lead.CLOSE, actions.onClose, actions.onSafety)
    }
}
