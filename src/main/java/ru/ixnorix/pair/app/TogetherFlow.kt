/*
 * Runs paid "Вдвоём" access for the current pair through one MutableStateFlow of TogetherUi that
 * the screen observes. Each public action reads pairId() first, launches a coroutine on the given
 * scope, calls PairAppApi and writes the reply, or a readable error, into the state with update. A
 * purchase moves through fixed steps: a start method fetches a server quote, pay creates an order
 * from it and stores its id in SharedPreferences, checkOrder or resumeOrder read the order status,
 * and settle turns succeeded or canceled into screen changes and clears the stored id. Checkout,
 * trial and promo actions share the busy flag, and while an order id is stored every start method
 * resumes that order instead of quoting.
 */
package ru.ixnorix.pair.app

import android.content.SharedPreferences
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.ixnorix.pair.app.net.Order
import ru.ixnorix.pair.app.net.OrderRequest
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairOfflineError

/*
 * Declares one shared string key and nothing else.
 */
const val MAP_SKU_PENDING = "pair_map"

/**
 * Доступ «Вдвоём»: пробный период, промокоды и оплата через backend.
 *
 * @param pairId текущая пара; читается в момент вызова, чтобы ответ по
 *   прежней паре не попал на экран новой.
 */
class TogetherFlow(
    private val api: PairAppApi,
    private val scope: CoroutineScope,
    /**
     * Хранилище неоплаченного заказа: после перезапуска приложения догоняем
     * сохранённый заказ вместо создания нового.
     */
    private val prefs: SharedPreferences? = null,
    private val pairId: () -> String?,
) {
    /**
     * The only mutable state. Methods change it through update or replace it whole, and callers
     * see only the read-only view below.
     */
    private val _ui = MutableStateFlow(TogetherUi())
    val ui = _ui.asStateFlow()

    /**
     * keepOrder always writes and removes these two keys together, so a stored year flag never
     * outlives its order id.
     */
    private companion object {
        const val KEY_ORDER = "together_pending_order"
        const val KEY_ORDER_YEAR = "together_pending_order_year"
    }

    /**
     * Stores or clears the pending order. When prefs is null it does nothing, so no order survives
     * a restart and the resume paths return early. apply() updates the in-memory preferences at
     * once and writes to disk in the background.
     */
    private fun keepOrder(orderId: String?, year: Boolean = false) {
        prefs?.edit()?.run {
            if (orderId == null) {
                remove(KEY_ORDER).remove(KEY_ORDER_YEAR)
            } else {
                putString(KEY_ORDER, orderId).putBoolean(KEY_ORDER_YEAR, year)
            }
        }?.apply()
    }

    /** Загружает доступ текущей пары с backend-а. */
    fun load() {
        // With no current pair the call does nothing. The id is captured here so the reply can be
        // checked against pairId() once it arrives.
        val pairPublicId = pairId() ?: return
        scope.launch {
            // runCatching swallows failures, so the access already on screen stays.
            runCatching { api.together(pairPublicId) }.onSuccess { access ->
                // Пара сменилась, пока шёл ответ — чужой доступ не показываем.
                if (pairId() == pairPublicId) _ui.update { it.copy(access = access) }
            }
        }
    }

    /**
     * Старт checkout: ТОЛЬКО котировка с сервера. Цену/период/сроки в клиенте НЕ
     * хардкодим — их отдаёт backend и показывает UI по ответу.
     */
    fun startCheckout(year: Boolean) {
        val pairPublicId = pairId() ?: return
        // Уже сохранён неоплаченный заказ — не создаём дубль (защита от двойного
        // списания): догоняем его.
        if (prefs?.getString(KEY_ORDER, null) != null) {
            // A stored order id means an earlier order may still be running, so the call turns
            // into resumeOrder and fetches no quote.
            resumeOrder()
            return
        }
        // A new Checkout is shown before the request so the screen can show busy. Its year is
        // reused by refreshQuote and stored with the order.
        _ui.update { it.copy(busy = true, checkout = Checkout(year = year)) }
        scope.launch {
            try {
                // For example, startCheckout(true) asks for a quote on the 365 SKU and
                // startCheckout(false) on the 30 SKU.
                val requestedSku = if (year) "together_365_v1" else "together_30_v1"
                val quote = api.quote(pairPublicId, requestedSku)
                // The update goes through it.checkout?.copy, so if closeCheckout cleared the
                // checkout in the meantime the quote is dropped and the screen stays closed. busy
                // is cleared either way.
                _ui.update { it.copy(busy = false, checkout = it.checkout?.copy(quote = quote, error = null)) }
            } catch (error: CancellationException) {
                // Rethrowing keeps coroutine cancellation working. Any other Exception becomes a
                // message in checkout.error.
                throw error
            } catch (error: Exception) {
                _ui.update { it.copy(busy = false, checkout = it.checkout?.copy(error = purchaseError(error))) }
            }
        }
    }

    fun closeCheckout() {
        // The stored order is cleared only once the stage is "paid". Closing while "waiting" keeps
        // the id, so the next start method resumes that order.
        _ui.value.checkout?.let { if (it.stage == "paid") keepOrder(null) }
        _ui.update { it.copy(busy = false, checkout = null) }
    }

    /**
     * Создаёт backend-заказ и открывает внешнюю страницу подтверждения
     * (confirmation_url, иначе payment_url).
     */
    fun pay(email: String, open: (String) -> Unit) {
        // pay needs a pair, an open checkout with a quote, busy off, and offer and refund terms
        // that each carry a version and a hash. If any of these is missing the call silently does
        // nothing.
        val pairPublicId = pairId() ?: return
        val current = _ui.value.checkout ?: return
        val quote = current.quote ?: return
        val offer = quote.offer
        val refund = quote.refund
        if (_ui.value.busy ||
            offer?.version == null || offer.sha256 == null ||
            refund?.version == null || refund.sha256 == null
        ) return
        // busy is set before the launch, so a second tap while the request runs is rejected by the
        // check above.
        _ui.update { it.copy(busy = true, checkout = current.copy(error = null)) }
        scope.launch {
            try {
                // The request sends back the quote token, amount and days together with the
                // accepted terms hashes, so the backend can compare them with its own.
                // idempotencyKey is the checkout key, which stays the same across retries until
                // refreshQuote or a cancel replaces it.
                val order = api.createOrder(
                    OrderRequest(
                        pairId = pairPublicId,
                        sku = quote.sku,
                        idempotencyKey = current.key,
                        quoteToken = quote.quoteToken,
                        offerAccepted = true,
                        offerVersion = offer.version,
                        offerSha256 = offer.sha256,
                        refundVersion = refund.version,
                        refundSha256 = refund.sha256,
                        expectedAmountKopecks = quote.amountKopecks,
                        expectedAccessDays = quote.accessDays,
                        receiptEmail = email.trim(),
                    ),
                )
                // The id is stored before the payment page opens, so if the app restarts during
                // payment a start method resumes this order.
                keepOrder(order.id, current.year)
                // Stage "waiting" means the order exists and awaits payment. checkOrder takes
                // order.id from this checkout.
                _ui.update { it.copy(busy = false, checkout = it.checkout?.copy(order = order, stage = "waiting")) }
                (order.confirmationUrl ?: order.paymentUrl)?.let(open)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // These three codes mean the quote or the terms no longer match the backend. They
                // get a fixed "review and pay again" message and a new quote. Every other error
                // goes through purchaseError.
                val refreshQuote = error is PairApiError &&
                    error.code in setOf("quote_expired", "quote_invalid", "purchase_terms_changed")
                _ui.update {
                    it.copy(
                        busy = false,
                        checkout = it.checkout?.copy(
                            error = if (refreshQuote) {
                                "Условия обновились - проверьте их и оплатите ещё раз."
                            } else {
                                purchaseError(error)
                            },
                        ),
                    )
                }
                // Котировка устарела или условия изменились: берём новую
                // котировку с новым ключом заказа.
                if (refreshQuote) refreshQuote()
            }
        }
    }

    /**
     * Fetches the quote again for the open checkout and replaces key with a random UUID without
     * dashes, so the next pay sends a new idempotencyKey. Errors are ignored, and busy is not
     * changed here.
     */
    private fun refreshQuote() {
        val pairPublicId = pairId() ?: return
        val checkout = _ui.value.checkout ?: return
        // A SKU set by the map start methods wins. Otherwise year picks between the two
        // subscription SKUs.
        val sku = checkout.sku ?: if (checkout.year) "together_365_v1" else "together_30_v1"
        scope.launch {
            runCatching { api.quote(pairPublicId, sku) }.onSuccess { quote ->
                _ui.update {
                    it.copy(
                        checkout = it.checkout?.copy(
                            quote = quote,
                            key = UUID.randomUUID().toString().replace("-", ""),
                        ),
                    )
                }
            }
        }
    }

    /**
     * Проверка статуса заказа на backend-е. ТОЛЬКО backend-подтверждённый
     * `succeeded` открывает доступ. `bankFailed` — оплата у банка не прошла:
     * при ещё не завершённом заказе показываем понятную ошибку.
     */
    fun checkOrder(bankFailed: Boolean = false) {
        // Requires an open checkout that already has a created order. After a restart, resumeOrder
        // supplies this as a waiting checkout.
        val checkout = _ui.value.checkout ?: return
        val orderId = checkout.order?.id ?: return
        scope.launch {
            // Failed requests are ignored, so the stage stays as it was and the caller can check
            // again.
            runCatching { api.order(orderId) }.onSuccess { settle(it, bankFailed) }
        }
    }

    /**
     * Тестовое завершение заказа: работает, только если backend отдал
     * `test_completion_url`; затем статус проверяется обычной [checkOrder].
     */
    fun testComplete() {
        val checkout = _ui.value.checkout ?: return
        val order = checkout.order ?: return
        val url = order.testCompletionUrl ?: return
        scope.launch {
            // After the test endpoint succeeds, the status is read through checkOrder, so access
            // still opens only through settle.
            runCatching { api.testCompleteOrder(url) }.onSuccess { checkOrder() }
        }
    }

    /**
     * Применяет статус заказа с backend-а. `succeeded` переводит checkout в «paid»
     * и перезагружает доступ; `canceled` сбрасывает сохранённый заказ.
     */
    private fun settle(order: Order, bankFailed: Boolean = false) {
        // The statuses "payment_unknown" and "refund_required" give a manual-check message. A bank
        // failure gives a message only while the order is "pending". For example,
        // checkOrder(bankFailed = true) with status "pending" shows the payment-failed text, while
        // status "succeeded" shows none.
        val error = when {
            order.status in setOf("payment_unknown", "refund_required") ->
                "Платёж проверяем вручную - деньги не потеряются. Если доступ не откроется в течение дня, напишите в поддержку из профиля."
            bankFailed && order.status == "pending" ->
                "Оплата не прошла. Можно открыть страницу оплаты ещё раз."
            else -> null
        }
        // Each call replaces order and error, so an earlier error is cleared when none applies.
        // The stage becomes "paid" only on "succeeded"; otherwise it keeps its current value.
        _ui.update { st ->
            val ck = st.checkout
            st.copy(
                checkout = ck?.copy(
                    order = order,
                    stage = if (order.status == "succeeded") "paid" else ck.stage,
                    error = error,
                ),
            )
        }
        // After this, the next start method quotes afresh instead of resuming, and load() replaces
        // access with the backend's new value.
        if (order.status == "succeeded") {
            // Заказ оплачен — сохранённый ключ больше не нужен.
            keepOrder(null)
            // Доступ изменился — перезагружаем его с backend-а.
            load()
        }
        // Clearing the stored id lets the next start method create a new order.
        if (order.status == "canceled") {
            keepOrder(null)
        }
        // The checkout goes back to "confirm" without the order and with a new key, so the next
        // pay sends a different idempotencyKey.
        if (order.status == "canceled") {
            // Оплата не прошла: возвращаемся к подтверждению с новым ключом заказа.
            _ui.update { st ->
                st.copy(
                    checkout = st.checkout?.copy(
                        order = null,
                        stage = "confirm",
                        key = UUID.randomUUID().toString().replace("-", ""),
                        error = "Оплата не прошла. Деньги не списаны - можно попробовать ещё раз.",
                    ),
                )
            }
        }
    }

    /** Сбрасывает состояние к начальному. */
    fun reset() {
        // Replaces the whole state, including checkout and access. The stored order in prefs is
        // untouched, so a later start method still resumes it.
        _ui.value = TogetherUi()
    }

    /** Убирает показанное сообщение. */
    fun noticeShown() {
        // Clears only the top-level notice, which also holds the promo success note.
        _ui.update { it.copy(notice = null) }
    }

    /** Запускает пробный период «Вдвоём» для текущей пары. */
    fun startTrial(then: () -> Unit) {
        val pairPublicId = pairId() ?: return
        if (_ui.value.busy) return
        _ui.update { it.copy(busy = true, notice = null) }
        scope.launch {
            try {
                val state = api.startTogetherTrial(pairPublicId)
                // Пара сменилась, пока шёл ответ — чужой ответ отбрасываем.
                if (pairId() != pairPublicId) return@launch
                _ui.update { it.copy(busy = false, access = state) }
                then()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // code is null for failures that are not PairApiError, such as connection errors.
                val code = (error as? PairApiError)?.code
                val message = when (code) {
                    "together_trial_used" -> "В этой паре или у одного из вас пробный период уже был."
                    "together_account_required" ->
                        "Чтобы начать пробный период, сохраните пару в «Мои пары»: войдите через Яндекс ID, VK ID или почту."
                    "together_trial_unavailable" -> "Пробный период сейчас недоступен."
                    else -> "Не получилось начать пробный период. Проверьте соединение и попробуйте ещё раз."
                }
                // A backend error code marks the local access inactive, and load() then fetches
                // the real state. Connection failures leave access as it was.
                _ui.update {
                    it.copy(
                        access = if (code != null) it.access?.copy(status = "free") else it.access,
                        busy = false,
                        notice = message,
                    )
                }
                if (code != null) load()
            }
        }
    }

    /** Применяет промокод к текущей паре. */
    fun applyPromo(code: String, then: () -> Unit) {
        val pairPublicId = pairId() ?: return
        // Blank codes are ignored, and the code is trimmed before it is sent.
        if (_ui.value.busy || code.isBlank()) return
        _ui.update { it.copy(busy = true, notice = null) }
        scope.launch {
            try {
                val state = api.applyPromo(pairPublicId, code.trim())
                if (pairId() != pairPublicId) return@launch
                val until = state.until
                // until is optional. When it is null the note has no date suffix; otherwise
                // TogetherRules.untilDate formats it.
                val untilDate = until?.let { TogetherRules.untilDate(it) }
                val untilSuffix = untilDate?.let { " до $it" }.orEmpty()
                val note = "Промокод принят: «Вдвоём» открыта$untilSuffix."
                // The success note goes into notice, the same field failures use, and noticeShown
                // clears it.
                _ui.update { it.copy(busy = false, access = state, notice = note) }
                then()
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // Named code2 so it does not shadow the promo code parameter.
                val code2 = (error as? PairApiError)?.code
                _ui.update {
                    it.copy(
                        busy = false,
                        notice = when (code2) {
                            "promo_used" -> "Этот промокод уже использован в вашей паре или одним из вас."
                            "promo_unknown" -> "Такого промокода нет. Проверьте, как он написан."
                            "together_account_required" ->
                                "Чтобы применить промокод, сохраните пару в «Мои пары»: войдите через Яндекс ID, VK ID или почту."
                            else -> "Не получилось применить промокод. Проверьте соединение и попробуйте ещё раз."
                        },
                    )
                }
            }
        }
    }

    /**
     * Works like startCheckout, but takes its SKU from the caller. The SKU is kept in the checkout
     * so refreshQuote reuses it, and year stays false.
     */
    fun startMapCheckout(sku: String) {
        val pairPublicId = pairId() ?: return
        if (prefs?.getString(KEY_ORDER, null) != null) {
            resumeOrder()
            return
        }
        // busy is set and the checkout opened before the quote request, as in startCheckout.
        _ui.update { it.copy(busy = true, checkout = Checkout(year = false, sku = sku)) }
        scope.launch {
            try {
                val quote = api.quote(pairPublicId, sku)
                _ui.update { it.copy(busy = false, checkout = it.checkout?.copy(quote = quote, error = null)) }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                _ui.update { it.copy(busy = false, checkout = it.checkout?.copy(error = purchaseError(error))) }
            }
        }
    }

    /**
     * Оплата карты с выбором SKU по каталогу: сначала берём каталог и находим
     * продукт уровня 2, затем котировку по его SKU.
     */
    fun startMapCheckoutFromCatalog() {
        val pairPublicId = pairId() ?: return
        if (prefs?.getString(KEY_ORDER, null) != null) {
            resumeOrder()
            return
        }
        // «pair_map» стоит в checkout, пока не пришёл SKU из каталога.
        _ui.update { it.copy(busy = true, checkout = Checkout(year = false, sku = "pair_map")) }
        scope.launch {
            try {
                val catalog = api.catalog()
                // first throws NoSuchElementException when the catalog has no level-2 product. The
                // catch below turns that into purchaseError's generic message.
                val sku = catalog.products.first { it.level == 2 }.sku
                // The SKU is stored before the quote, so a refresh after a failed pay uses the
                // catalog SKU rather than "pair_map".
                _ui.update { it.copy(checkout = it.checkout?.copy(sku = sku)) }
                val quote = api.quote(pairPublicId, sku)
                _ui.update { it.copy(busy = false, checkout = it.checkout?.copy(quote = quote, error = null)) }
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                _ui.update { it.copy(busy = false, checkout = it.checkout?.copy(error = purchaseError(error))) }
            }
        }
    }

    /**
     * Догоняет сохранённый неоплаченный заказ вместо создания нового. Ошибка
     * API удаляет сохранённый заказ; иной сбой запроса оставляет его: заказ мог
     * уже родиться у backend-а.
     */
    fun resumeOrder() {
        // Does nothing without prefs or without a stored id.
        val store = prefs ?: return
        val orderId = store.getString(KEY_ORDER, null) ?: return
        // The stored year flag is restored into the waiting checkout.
        val year = store.getBoolean(KEY_ORDER_YEAR, false)
        scope.launch {
            try {
                val order = api.order(orderId)
                // On "succeeded" the id is cleared and access reloaded without opening checkout.
                // On "canceled" the id is only cleared. Any other status opens a waiting checkout
                // holding the order, so checkOrder can read it.
                when (order.status) {
                    "succeeded" -> { keepOrder(null); load() }
                    "canceled" -> keepOrder(null)
                    else -> _ui.update {
                        // The checkout is replaced whole and has no quote, so pay does nothing
                        // until a new quote arrives.
                        it.copy(checkout = Checkout(year = year, order = order, stage = "waiting"))
                    }
                }
            } catch (error: PairApiError) {
                // The backend answered with an error for this order, so the id is dropped and the
                // next start method quotes afresh.
                keepOrder(null)
            } catch (error: Exception) {
                // Cancellation is rethrown. Any other failure keeps the stored id.
                if (error is CancellationException) throw error
                // Сбой запроса — заказ мог уже родиться у backend-а: ключ
                // СОХРАНЯЕМ, иначе следующая оплата родит дубль.
            }
        }
    }

    /** Понятная владельцу причина неудачной оплаты. */
    private fun purchaseError(error: Exception): String = when {
        // Branch order matters: codes are checked before statuses, so "purchase_terms_changed"
        // gets its own message whatever its status. For example, a PairApiError with status 409
        // and an unlisted code yields the "previous payment still being checked" text.
        // PairOfflineError gets the no-connection text, and anything else gets the generic one.
        error is PairApiError && error.code == "together_account_required" ->
            "Чтобы оплатить подписку, сохраните пару в «Мои пары»: войдите через почту, Яндекс ID или VK ID."
        error is PairApiError && error.code == "purchase_terms_changed" ->
            "Цена или срок изменились. Закройте экран и откройте покупку заново."
        error is PairApiError && error.status == 422 -> "Проверьте email для чека."
        error is PairApiError && error.status == 503 -> "Оплата сейчас недоступна. Попробуйте позже."
        error is PairApiError && error.status == 410 ->
            "Подписка «Вдвоём» сейчас не продаётся - готовим колоды. Деньги не списаны."
        error is PairApiError && error.status == 409 ->
            "Предыдущая оплата ещё проверяется. Попробуйте через несколько минут."
        error is PairOfflineError -> "Нет соединения. Попробуйте ещё раз."
        else -> "Не получилось оформить оплату. Попробуйте ещё раз."
    }
}
