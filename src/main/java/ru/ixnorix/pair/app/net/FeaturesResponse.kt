/*
 * Wraps a single AppFeatures value for serialization.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

/**
 * When the features key is absent, decoding falls back to a default-constructed AppFeatures().
 */
@Serializable
data class FeaturesResponse(
    val features: AppFeatures = AppFeatures(),
)
