package ru.ixnorix.pair.app

import java.util.UUID

import ru.ixnorix.pair.app.net.Order
import ru.ixnorix.pair.app.net.Quote

/** Состояние оплаты. */
data class Checkout(
    val year: Boolean,
    val sku: String? = null,
    val quote: Quote? = null,
    val order: Order? = null,
    /** Этап оплаты; начальный — confirm. */
    val stage: String = "confirm",
    /** Случайный ключ без дефисов, новый для каждой попытки. */
    val key: String = UUID.randomUUID().toString().replace("-", ""),
    val error: String? = null,
)
