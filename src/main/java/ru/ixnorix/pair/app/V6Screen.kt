/*
 * Immutable screen model: id, title, item list, two flags defaulting false.
 */
package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.V6Item

data class V6Screen(
    val id: String,
    val title: String,
    val items: List<V6Item>,
    val sphere: Boolean = false,
    val words: Boolean = false,
)
