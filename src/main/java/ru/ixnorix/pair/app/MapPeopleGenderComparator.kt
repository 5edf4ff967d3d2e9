/*
 * Ranks people by gender alone: exactly "male" sorts first, while null and any other value tie
 * behind.
 */
package ru.ixnorix.pair.app

import kotlin.comparisons.compareValues

class MapPeopleGenderComparator : Comparator<MapPerson> {
    private fun rank(p: MapPerson) = if (p.gender == "male") 0 else 1
    override fun compare(a: MapPerson, b: MapPerson) = compareValues(rank(a), rank(b))
}
