/*
 * Serializable body holding one required code string, encoded under the JSON key "code".
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class TogetherPromoRequest(val code: String)
