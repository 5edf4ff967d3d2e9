package ru.ixnorix.pair.app.ui

/** Куда ведёт карточка «Продолжить»: в колоду по id или в игру. */
sealed interface PlanTarget {
    data class Deck(val id: String) : PlanTarget
    data object Game : PlanTarget
}
