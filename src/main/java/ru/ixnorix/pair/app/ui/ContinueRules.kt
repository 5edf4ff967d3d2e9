/*
 * Turns a deck catalog into the ordered, capped list of Continue cards. items flattens every
 * category and keeps open decks once per id. It sends plain paging decks to deck, and the who deck
 * or any deck with rounds to game. Active cards keep catalog order, and waiting ones follow,
 * sorted by their opensAt string. Dismissed marks are then dropped before the cap, and because a
 * mark carries the position, a dismissed card stays hidden only until its saved position changes.
 */
package ru.ixnorix.pair.app.ui

import ru.ixnorix.pair.app.net.DeckCatalog
import ru.ixnorix.pair.app.net.DeckCategory
import ru.ixnorix.pair.app.net.DeckSummary

object ContinueRules {
    /**
     * The cap is applied after dismissal filtering, so hidden cards do not use up slots.
     */
    const val MAX = 8
    private const val WHO = "who"

    /**
     * Open decks with a saved place that is not finished. Active ones first, waiting
     * rounds last by how soon they open.
     */
    fun items(catalog: DeckCatalog?, dismissed: Set<String> = emptySet()): List<ContinueItem> =
        catalog?.categories?.flatMap { it.decks }.orEmpty()
            .filter { it.open }
            .distinctBy { it.id }
            .mapNotNull { if (it.id != WHO && it.roundSize <= 0) deck(it) else game(it) }
            .let { items ->
                (items.filter { !it.waiting } + items.filter { it.waiting }.sortedBy { it.opensAt })
            }
            .filter { it.mark !in dismissed } // swiped away until the progress moves
            .take(MAX)

    /** A started paging deck: opens at the saved card, minus the finish card. */
    private fun deck(deck: DeckSummary): ContinueItem? {
        val position = deck.position
        // Position 0 means not started and cards - 1 is the finish card; with 10 cards, position 3
        // gives 4 из 10 and progress 0.4.
        if (position !in 1..deck.cards - 2) return null
        return ContinueItem(
            deck.id,
            deck.title,
            deck.cover,
            short = "${position + 1} из ${deck.cards}",
            footer = "Продолжить ›",
            progress = (position + 1f) / deck.cards,
            target = PlanTarget.Deck(deck.id),
            mark = "${deck.id}:$position",
        )
    }

    /** A started round game: resumes at the current act, or waits for its live day. */
    private fun game(deck: DeckSummary): ContinueItem? {
        val position = deck.position
        if (position <= 0) return null
        val size = deck.roundSize
        // Only the who deck reaches this branch without rounds; it is shown like a paging deck but
        // opens the game.
        if (size <= 0) {
            // Finished: nothing to resume.
            if (position >= deck.cards - 1) return null
            return ContinueItem(
                deck.id,
                deck.title,
                deck.cover,
                short = "${position + 1} из ${deck.cards}",
                footer = "Продолжить ›",
                progress = (position + 1f) / deck.cards,
                target = PlanTarget.Game,
                mark = "${deck.id}:$position",
            )
        }
        val open = deck.roundsOpen.coerceAtLeast(1)
        val nextAt = deck.nextRoundAt

        // With size 3 and two rounds open, positions 0..5 are playable, and position 6 means the
        // open rounds are done.
        if (position >= open * size) {
            // Mid-gap: wait for the day instead of offering a dead resume.
            if (nextAt == null || open >= deck.rounds) return null
            val at = GameRound.ruDay(nextAt) ?: nextAt
            return ContinueItem(
                deck.id,
                deck.title,
                deck.cover,
                short = "с $at",
                footer = "Раунд ${open + 1}",
                progress = 1f,
                target = PlanTarget.Game,
                opensAt = nextAt,
                mark = "${deck.id}:$position",
            )
        }

        // Position 4 with size 3 gives round 2, act 2 and progress 2/3.
        val round = position / size + 1
        val act = position % size + 1
        return ContinueItem(
            deck.id,
            deck.title,
            deck.cover,
            short = "раунд $round",
            footer = "Продолжить ›",
            progress = act.toFloat() / size,
            target = PlanTarget.Game,
            mark = "${deck.id}:$position",
        )
    }
}
