/*
 * Content-type function that gives every article the same null type.
 */
package ru.ixnorix.pair.app.ui

private val NullContentType: (Article) -> Any? = { null }
