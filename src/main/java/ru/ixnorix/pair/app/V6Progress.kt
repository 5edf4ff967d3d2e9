/*
 * Carries one screen's place and completed count within its test section.
 */
package ru.ixnorix.pair.app

data class V6Progress(
    val section: TestSection,
    val unit: String,
    val position: Int,
    val total: Int,
    val done: Int
)
