/*
 * Value type for one participant; gender may be null, and isMe flags the current user.
 */
package ru.ixnorix.pair.app.ui

internal data class Player(val name: String, val gender: String?, val isMe: Boolean)
