/*
 * Person record ordered by the map comparators; gender may be null.
 */
package ru.ixnorix.pair.app

data class MapPerson(val role: String, val name: String, val gender: String?, val isMe: Boolean)
