/*
 * The «Вдвоём» paywall and its checkout: plans, trial, promo code, the server's quote with its
 * documents, the order and its waiting state. Stateless: shows TogetherUi and reports taps.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ru.ixnorix.pair.app.TogetherUi

@Composable
internal fun PaywallScreen(
    ui: TogetherUi,
    onCheckout: (Boolean) -> Unit,
    onPay: (String) -> Unit,
    onTrial: () -> Unit,
    onPromo: (String) -> Unit,
    onCheckOrder: () -> Unit,
    onTestComplete: (() -> Unit)?,
    onOpenUrl: (String) -> Unit,
    onCloseCheckout: () -> Unit,
    onCatalog: () -> Unit,
    onProfile: () -> Unit,
    onClose: () -> Unit,
    onSafety: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        FlowBar("«Вдвоём»", null, Lead.CLOSE, onClose, onSafety)
    }
}
