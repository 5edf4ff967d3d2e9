package ru.ixnorix.pair.app.ui

/** Порядок колец статуса: кто уже ответил — первым, при равенстве — как передано. */
fun answerStatusOrder(people: List<StatusPerson>): List<StatusPerson> = people.sortedBy { !it.answered }
