/*
 * Immutable holder of four article strings; equality is by reference, not content.
 */
package ru.ixnorix.pair.app.ui

class Article(val file: String, val title: String, val meta: String, val lead: String)
