package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

/** Признак того, что требуется согласие. */
@Serializable
data class ConsentFlag(val consent: Boolean)
