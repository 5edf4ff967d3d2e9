/*
 * The «Вдвоём» paywall and its checkout: plans, trial, promo code, the server's quote with its
 * terms, the order and its waiting state. Prices, terms and days come only from the server's quote
 * (TogetherFlow); access opens only on the server's «succeeded». Stateless: shows TogetherUi and
 * reports taps.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import ru.ixnorix.pair.app.Checkout
import ru.ixnorix.pair.app.TogetherRules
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
    val checkout = ui.checkout
    if (checkout != null) {
        CheckoutPage(ui, checkout, onPay, onCheckOrder, onTestComplete, onOpenUrl, onCloseCheckout, onCatalog, onProfile, onSafety)
        return
    }
    val open = TogetherRules.open(ui.access)
    OverlayPage("«Вдвоём»", TogetherRules.status(ui.access), Lead.CLOSE, onClose, onSafety, bottom = {
        if (open) FilledButton("К колодам", onCatalog, Modifier.fillMaxWidth())
        else {
            FilledButton("Оформить на год", { onCheckout(true) }, Modifier.fillMaxWidth(), enabled = !ui.busy)
            OutlineButton("Оформить на месяц", { onCheckout(false) }, Modifier.fillMaxWidth(), enabled = !ui.busy)
        }
    }) {
        PageTitle(if (open) "Подписка «Вдвоём» открыта" else "Всё для пары — вдвоём")
        PageBody("Все колоды и недели, все идеи свиданий и напоминания о датах — для вас обоих. Платит один из вас.")
        ui.notice?.let { PageNotice(it) }
        if (!open && ui.access?.trialAvailable == true) OutlineButton("7 дней бесплатно", onTrial, Modifier.fillMaxWidth(), enabled = !ui.busy)
        if (!open) {
            var code by remember { mutableStateOf("") }
            PageField(code, { code = it }, "Промокод", singleLine = true)
            OutlineButton("Применить промокод", { onPromo(code.trim()) }, Modifier.fillMaxWidth(), enabled = !ui.busy && code.isNotBlank())
        }
        ui.access?.offerUrl?.let { url -> LinkButton("Условия оферты", { onOpenUrl(url) }) }
        LinkButton("Подписка в профиле", onProfile)
    }
}

@Composable
private fun CheckoutPage(
    ui: TogetherUi, checkout: Checkout, onPay: (String) -> Unit, onCheckOrder: () -> Unit, onTestComplete: (() -> Unit)?,
    onOpenUrl: (String) -> Unit, onCloseCheckout: () -> Unit, onCatalog: () -> Unit, onProfile: () -> Unit, onSafety: () -> Unit,
) {
    val quote = checkout.quote
    val order = checkout.order
    var email by remember(checkout.key) { mutableStateOf("") }
    var agreed by remember(checkout.key) { mutableStateOf(false) }
    OverlayPage("Оплата", quote?.title, Lead.BACK, onCloseCheckout, onSafety, bottom = {
        when (checkout.stage) {
            "paid" -> {
                FilledButton("К колодам", onCatalog, Modifier.fillMaxWidth())
                OutlineButton("В профиль", onProfile, Modifier.fillMaxWidth())
            }
            "waiting" -> {
                FilledButton("Проверить оплату", onCheckOrder, Modifier.fillMaxWidth())
                (order?.confirmationUrl ?: order?.paymentUrl)?.let { url -> OutlineButton("Открыть страницу оплаты", { onOpenUrl(url) }, Modifier.fillMaxWidth()) }
                if (onTestComplete != null && order?.testCompletionUrl != null) OutlineButton("Завершить тестовую оплату", onTestComplete, Modifier.fillMaxWidth())
            }
            else -> if (quote != null) FilledButton(
                if (ui.busy) "Создаём заказ…" else "Оплатить ${TogetherRules.rubles(quote.amountKopecks)}",
                { onPay(email) }, Modifier.fillMaxWidth(), enabled = !ui.busy && agreed && email.contains('@'),
            )
        }
    }) {
        when {
            checkout.stage == "paid" -> {
                PageTitle("Оплата прошла")
                PageBody(TogetherRules.status(ui.access))
            }
            checkout.stage == "waiting" -> {
                PageTitle("Ждём подтверждения оплаты")
                PageBody("Когда банк подтвердит платёж, доступ откроется у вас обоих. Если страница оплаты закрылась — откройте её ещё раз.")
            }
            quote == null -> if (checkout.error == null) StateBlock(null, "Готовим условия…")
            else -> {
                PageTitle(quote.title)
                quote.composition.forEach { PageBody("• $it") }
                PageValue("К оплате", TogetherRules.rubles(quote.amountKopecks))
                PageValue("Доступ до", TogetherRules.paidUntil(ui.access, quote.accessDays))
                PageField(email, { email = it }, "Почта для чека", singleLine = true)
                PageSwitch(quote.offerCheckboxText ?: "Принимаю условия оферты и правила возврата", null, agreed) { agreed = it }
                ui.access?.offerUrl?.let { url -> LinkButton("Условия оферты", { onOpenUrl(url) }) }
            }
        }
        checkout.error?.let { PageNotice(it) }
    }
}
