/*
 * Models a two-player game of Durak with 36 cards as an immutable State, and every move replaces
 * that State with a copy. deal builds the opening state. A caller checks canAttack or canDefend
 * before calling attack or defend, then ends the round with done or take; both of these refill
 * hands from the front of the deck. actor works out whose turn it is from the table alone, and
 * over and fool read the result. The codec converts a State to JSON text or a JsonElement and
 * back.
 */
package ru.ixnorix.pair.app.ui

import kotlin.random.Random
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

/**
 * Rules engine for Durak: dealing, attacking, throwing in, defending,
 * taking and discarding.
 *
 * Pure logic with no Android dependencies. The whole state is serializable
 * to JSON.
 */
object DurakRules {

    @Serializable
    data class Card(val suit: Int, val rank: Int) {
        val label: String
            get() = when (rank) {
                11 -> "В"
                12 -> "Д"
                13 -> "К"
                14 -> "Т"
                else -> rank.toString()
            }
    }

    @Serializable
    data class Pair2(val attack: Card, val defence: Card? = null)

    @Serializable
    data class State(
        val deck: List<Card>,
        val trump: Card,
        val hands: List<List<Card>>,
        val table: List<Pair2> = emptyList(),
        /** Index of the attacking player in hands. */
        val attacker: Int,
        /** Max cards on the table this round. */
        val limit: Int = 6,
        val discarded: Int = 0,
        /** Last action, for the UI status line. */
        val log: String = ""
    ) {
        /**
         * There are only two players, so the defender is always the other index.
         */
        val defender: Int get() = 1 - attacker
        /** The player expected to act next. */
        val actor: Int get() = if (table.any { it.defence == null }) defender else attacker

        val over: Boolean
            get() = deck.isEmpty() && table.none { it.defence == null } &&
                (hands[0].isEmpty() || hands[1].isEmpty())

        /** 0/1 = loser index, -1 = no fool (yet). */
        val fool: Int
            get() = when {
                !over -> -1
                // If both hands empty at the same time, the game is a draw and there is no fool.
                hands[0].isEmpty() && hands[1].isEmpty() -> -1
                // Player 0 went out first, so player 1 is the fool.
                hands[0].isEmpty() -> 1
                else -> 0
            }
    }

    const val SUITS = "♠♥♦♣"

    fun deal(rnd: Random = Random.Default): State {
        val full = mutableListOf<Card>()
        // Ranks 6 through 14 in each of four suits give 36 cards.
        for (suit in 0..3) for (rank in 6..14) full.add(Card(suit, rank))
        val deck = full.shuffled(rnd).toMutableList()
        val hands = listOf(deck.subList(0, 6).toList(), deck.subList(6, 12).toList())
        val rest = deck.drop(12)
        // The trump card stays as the last card of the deck, so refill hands it out last.
        val trump = rest.last()
        // 99 is higher than any rank, so a hand with no trump never counts as lower. For example,
        // minimums of 99 and 8 make player 1 the attacker.
        val minTrump = hands.map { h -> h.filter { it.suit == trump.suit }.minOfOrNull { it.rank } ?: 99 }
        // The player with the lower trump attacks first; player 0 if neither has a trump.
        val attacker = if (minTrump[1] < minTrump[0]) 1 else 0
        return State(
            deck = rest,
            trump = trump,
            hands = hands,
            attacker = attacker,
            limit = minOf(6, hands[1 - attacker].size)
        )
    }

    /**
     * A card beats the attack if it is a higher card of the same suit, or any trump against a
     * non-trump. With trump suit 2 and attack (0,10), (0,12) and (2,6) both beat it but (1,14)
     * does not. A trump attack such as (2,10) is beaten only by a higher trump.
     */
    fun beats(attack: Card, card: Card, trump: Int): Boolean =
        (card.suit == attack.suit && card.rank > attack.rank) ||
            (card.suit == trump && attack.suit != trump)

    /** The first attack card is free; a throw-in must match a rank already on the table. */
    fun canAttack(s: State, card: Card): Boolean {
        if (s.actor != s.attacker) return false
        if (card !in s.hands[s.attacker]) return false
        if (s.table.isEmpty()) return true
        val tableRanks = s.table.flatMap { listOfNotNull(it.attack.rank, it.defence?.rank) }.toSet()
        // The table holds at most `limit` pairs, and the defender must have enough
        // cards to answer every unanswered attack including this one.
        val unanswered = s.table.count { it.defence == null }
        // For example, with two pairs on the table, one of them unanswered, and a defender holding
        // one card, 1 + 1 = 2 > 1, so the throw-in is refused.
        return card.rank in tableRanks && s.table.size < s.limit &&
            unanswered + 1 <= s.hands[s.defender].size
    }

    fun canDefend(s: State, card: Card): Boolean {
        // Defence always covers the oldest uncovered attack. When every pair is covered there is
        // nothing to beat.
        val pair = s.table.firstOrNull { it.defence == null } ?: return false
        return s.actor == s.defender && card in s.hands[s.defender] &&
            beats(pair.attack, card, s.trump.suit)
    }

    fun attack(s: State, card: Card): State {
        val hands = s.hands.toMutableList()
        hands[s.attacker] = hands[s.attacker] - card
        // No legality checks run here, so callers must call canAttack first. Clearing log removes
        // the previous round's status text.
        return s.copy(hands = hands, table = s.table + Pair2(card), log = "")
    }

    fun defend(s: State, card: Card): State {
        // The first undefended pair is the one being covered.
        val idx = s.table.indexOfFirst { it.defence == null }
        val table = s.table.toMutableList()
        table[idx] = table[idx].copy(defence = card)
        val hands = s.hands.toMutableList()
        hands[s.defender] = hands[s.defender] - card
        return s.copy(hands = hands, table = table)
    }

    private fun refill(s: State, order: List<Int>): State {
        val deck = s.deck.toMutableList()
        val hands = s.hands.map { it.toMutableList() }
        for (who in order) {
            // Cards are drawn from the front of the deck. The player listed first fills up to six
            // before the next one draws, so a short deck can leave the later player short.
            while (hands[who].size < 6 && deck.isNotEmpty()) hands[who].add(deck.removeAt(0))
        }
        return s.copy(deck = deck, hands = hands)
    }

    /** Round ended successfully — discard, the defender becomes the attacker. */
    fun done(s: State): State {
        val cleared = s.copy(
            table = emptyList(),
            discarded = s.discarded + s.table.size * 2,
            log = "Бито"
        )
        val refilled = refill(cleared, listOf(s.attacker, s.defender))
        // s.attacker becomes the new defender, so the next round's limit is capped by that
        // player's refilled hand.
        return refilled.copy(attacker = s.defender, limit = minOf(6, refilled.hands[s.attacker].size))
    }

    /** The defender takes the table — the attacker stays, limit = the defender's hand. */
    fun take(s: State): State {
        val cards = s.table.flatMap { listOfNotNull(it.attack, it.defence) }
        val hands = s.hands.toMutableList()
        hands[s.defender] = hands[s.defender] + cards
        val refilled = refill(
            s.copy(hands = hands, table = emptyList(), log = "Взял"),
            listOf(s.attacker, s.defender)
        )
        // The defender's hand now includes the cards taken from the table, so this is usually six.
        return refilled.copy(limit = minOf(6, refilled.hands[s.defender].size))
    }

    fun sorted(hand: List<Card>, trump: Int): List<Card> =
        hand.sortedWith(compareBy({ if (it.suit == trump) 1 else 0 }, { it.suit }, { it.rank }))

    // ---- JSON codec ----

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * ignoreUnknownKeys lets decode accept JSON that has extra fields. Under default settings,
     * properties still equal to their defaults are left out of the output and restored on decode.
     */
    fun encode(s: State): String = json.encodeToString(State.serializer(), s)
    fun decode(text: String): State = json.decodeFromString(State.serializer(), text)
    fun toJson(s: State): JsonElement = json.encodeToJsonElement(State.serializer(), s)
    fun fromJson(e: JsonElement): State = json.decodeFromJsonElement(State.serializer(), e)
}
