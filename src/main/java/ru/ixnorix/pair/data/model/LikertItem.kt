/*
 * One Likert statement: its id and text.
 */
package ru.ixnorix.pair.data.model

data class LikertItem(
    val id: String,
    val text: String,
)
