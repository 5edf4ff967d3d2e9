/*
 * Holds a fixed, file-private set of four Overlay values.
 */
package ru.ixnorix.pair.app

/**
 * setOf returns a read-only set that iterates in the listed order.
 */
private val SAFETY_FIRST = setOf(Overlay.TEST, Overlay.MAP, Overlay.SHADE, Overlay.TALK)
