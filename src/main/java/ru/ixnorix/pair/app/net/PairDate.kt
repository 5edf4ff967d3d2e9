/*
 * A serializable date record whose JSON keys match the property names; day and month are required,
 * while year may be missing and then defaults to null.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class PairDate(
    val id: String,
    val kind: String,
    val title: String,
    val day: Int,
    val month: Int,
    val year: Int? = null,
)
