/*
 * Holds one catalog entry decoded from JSON, mapping snake_case price and promo keys onto Kotlin
 * properties.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys still decode, and absent prices stay null.
 */
@Serializable
data class CatalogProduct(
    val sku: String = "",
    val level: Int = 0,
    val title: String = "",
    @SerialName("price_rub") val priceRub: Int? = null,
    @SerialName("list_price_rub") val listPriceRub: Int? = null,
    @SerialName("promo_until") val promoUntil: String? = null,
    val composition: List<String> = emptyList(),
)
