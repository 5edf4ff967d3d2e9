/*
 * Enumerates exactly two values, BACK and CLOSE, with no data or behaviour.
 */
package ru.ixnorix.pair.app.ui

enum class Lead { BACK, CLOSE }
