/*
 * Serializable mood state whose word stays null when the field is absent.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable data class MoodMark(val state: String, val word: String? = null)
