/*
 * Models sensitive-domain flags and an optional consent document, mapping snake_case JSON keys
 * onto camelCase properties.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input decode as false or null.
 */
@Serializable
data class SensitiveDomainState(
    val collecting: Boolean = false,
    @SerialName("contour_enabled") val contourEnabled: Boolean = false,
    @SerialName("self_consented") val selfConsented: Boolean = false,
    @SerialName("selection_locked") val selectionLocked: Boolean = false,
    @SerialName("consent_document") val consentDocument: ConsentDocument? = null,
)
