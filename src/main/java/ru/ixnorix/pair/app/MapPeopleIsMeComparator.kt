/*
 * Booleans compare false before true, so people with isMe set sort after everyone else.
 */
package ru.ixnorix.pair.app

import kotlin.comparisons.compareValues

/** «Я» — в конец списка. */
class MapPeopleIsMeComparator : Comparator<MapPerson> {
    override fun compare(a: MapPerson, b: MapPerson) = compareValues(a.isMe, b.isMe)
}
