package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Верхнеуровневая оболочка ответа каталога: юридические документы и список продуктов.
 *
 * `products` дефолтится в пустой список, если поле отсутствует в ответе.
 */
@Serializable
data class Catalog(
    @SerialName("legal_documents") val legalDocuments: LegalDocuments? = null,
    val products: List<CatalogProduct> = emptyList(),
)
