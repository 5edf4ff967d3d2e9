/*
 * Runs each game's rule object without any UI: every test builds a small state by hand, drives it
 * through the same calls the screens make, and checks each result in turn. Most rule functions
 * return a new state rather than changing one, so each step feeds the value returned by the step
 * before it. Calls that refuse a move answer with null, an error text or a status value instead of
 * throwing, and the tests assert those refusals. Where a rule object can serialise its state, the
 * test finishes by checking that encoding and decoding give back an equal value.
 */
package ru.ixnorix.pair.app.ui

import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.ixnorix.pair.app.ui.BattleshipRules.Shot
import ru.ixnorix.pair.app.ui.DurakRules.Card

/** The rules the game screens rest on, one test per game. */
class GameRulesTest {

    @Test
    fun ticTacToeFindsTheWinningLine() {
        // As the calls here use it, winLine takes the board, the side, the run length and the
        // index of the last move; player 1 holds 0, 1 and 2, so the top row comes back.
        assertEquals(listOf(0, 1, 2), TicTacToeRules.winLine(listOf(1, 1, 1, 2, 2, 0, 0, 0, 0), 3, 3, 1))
        // The last move at 3 belongs to player 2, whose cells 3 and 4 make only two in a row, so
        // no line is found.
        assertNull(TicTacToeRules.winLine(listOf(1, 1, 0, 2, 2, 0, 0, 0, 1), 3, 3, 3))
        // Six in a row on 9×9 gives a window of five that holds the last move.
        val big = MutableList(81) { 0 }.also { for (i in 0..5) it[i] = 2 }
        // Player 2 holds cells 0 to 5; of the two windows of five (0–4 and 1–5), only 1–5 holds
        // the last move at 5.
        assertEquals(listOf(1, 2, 3, 4, 5), TicTacToeRules.winLine(big, 9, 5, 5))
    }

    @Test
    fun hangmanCountsGuessesAndLoses() {
        // clean upper-cases the word and turns Ё into Е, so guesses are compared with the cleaned
        // letters.
        assertEquals("ЕЖИК", HangmanRules.clean("Ёжик"))
        // Е matches the Ё of the raw word, so neither guess counts as a miss.
        assertEquals(0, HangmanRules.misses("Ёжик", setOf('Е', 'Ж')))
        assertFalse(HangmanRules.won("Ёжик", setOf('Е', 'Ж')))
        // All four letters are guessed; the extra А is a miss but does not stop the win.
        assertTrue(HangmanRules.won("Ёжик", setOf('Е', 'Ж', 'И', 'К', 'А')))
        // Six misses (А, Б, В, Г, Д, Л) are not yet a loss; the next line adds М for the seventh
        // miss, and that one loses.
        assertFalse(HangmanRules.lost("Ёжик", "АБВГДЛ".toSet()))
        assertTrue(HangmanRules.lost("Ёжик", "АБВГДЛМ".toSet()))
    }

    @Test
    fun checkersForcesTheCaptureAndCrowns() {
        // A man of player 1 on square 42 and one of player 2 diagonally in front of it on 33.
        val b = MutableList(64) { CheckersRules.EMPTY }.also { it[42] = CheckersRules.MAN1; it[33] = CheckersRules.MAN2 }
        // The quiet move 42→35 is dropped: capturing is compulsory.
        val legal = CheckersRules.legal(b, 1)
        // Step(from, to, taken): 42 jumps over 33 (a step of 9 each time) and lands on 24.
        assertEquals(listOf(CheckersRules.Step(42, 24, 33)), legal)
        // apply only moves the piece, so the captured square has to be cleared by a separate
        // removeTaken call.
        val after = CheckersRules.removeTaken(CheckersRules.apply(b, legal[0]), setOf(33))
        assertEquals(CheckersRules.MAN1, after[24])
        // Player 2 is to move with no pieces left, so player 1 wins.
        assertEquals(1, CheckersRules.winner(after, 2))
        // The two-argument Step has no capture; a man of player 1 that reaches square 0 comes out
        // crowned.
        val crowned = CheckersRules.apply(MutableList(64) { 0 }.also { it[9] = CheckersRules.MAN1 }, CheckersRules.Step(9, 0))
        assertTrue(CheckersRules.isKing(crowned[0]))
    }

    @Test
    fun durakAttackDefendDoneAndTake() {
        // The trump card is also the last card in the deck; player 0 attacks.
        val s = DurakRules.State(
            deck = listOf(Card(3, 6), Card(0, 6)), trump = Card(0, 6),
            hands = listOf(listOf(Card(1, 10), Card(2, 7)), listOf(Card(1, 12), Card(3, 8))), attacker = 0,
        )
        assertTrue(DurakRules.canAttack(s, Card(1, 10)))
        val attacked = DurakRules.attack(s, Card(1, 10))
        assertEquals(1, attacked.actor)
        // Card(3, 8) is neither of the attacked suit 1 nor of the trump suit 0, so it cannot beat
        // Card(1, 10).
        assertFalse(DurakRules.canDefend(attacked, Card(3, 8)))
        // It is the same suit and ranks 12 against 10.
        assertTrue(DurakRules.canDefend(attacked, Card(1, 12)))
        val beaten = DurakRules.defend(attacked, Card(1, 12))
        assertEquals(0, beaten.actor)
        // A throw-in must match a rank on the table.
        assertFalse(DurakRules.canAttack(beaten, Card(2, 7)))
        // done ends the round: both table cards go to the discard pile, the defender becomes the
        // attacker, and player 0 draws the whole two-card deck.
        val done = DurakRules.done(beaten)
        assertEquals(1, done.attacker)
        assertEquals(2, done.discarded)
        // The card left in hand comes first, then the drawn cards in deck order.
        assertEquals(listOf(Card(2, 7), Card(3, 6), Card(0, 6)), done.hands[0])
        assertFalse(done.over)
        // Player 1 leads the last card: the game waits for player 0's answer. Player 0 takes it:
        // player 1 is out and player 0 is the fool.
        val led = DurakRules.attack(done, Card(3, 8))
        assertFalse(led.over)
        val taken = DurakRules.take(led)
        // The player who takes does not attack next, so player 1 keeps the lead.
        assertEquals(1, taken.attacker)
        assertTrue(taken.over)
        assertEquals(0, taken.fool)
        assertEquals(taken, DurakRules.decode(DurakRules.encode(taken)))
    }

    @Test
    fun eruditChecksScoresAndAcceptsAWord() {
        val s = EruditRules.State(bag = "ЯЯЯ", racks = listOf("КОТАААА", "БББББББ"))
        // Cells 0 and 1 lie in the top row and miss the centre, which is cell 60 on the 11-wide
        // board (row 5, column 5).
        assertEquals("Первое слово - через центр ★", EruditRules.check(s, EruditRules.Move(mapOf(0 to 'К', 1 to 'О'))).error)
        // Cells 59 and 61 leave cell 60 empty between them.
        assertEquals("Без пропусков", EruditRules.check(s, EruditRules.Move(mapOf(59 to 'К', 61 to 'Т'))).error)
        val move = EruditRules.Move(mapOf(59 to 'К', 60 to 'О', 61 to 'Т'))
        val checked = EruditRules.check(s, move)
        // К2 + О1 + Т2 with the centre's ×2 word bonus.
        assertEquals(listOf("КОТ"), checked.words)
        assertEquals(10, checked.score)
        val next = EruditRules.accept(s, move, checked.score)
        assertEquals(listOf(10, 0), next.scores)
        // The three played letters leave АААА, and the three Я from the bag refill the rack to
        // seven.
        assertEquals("ААААЯЯЯ", next.racks[0])
        assertEquals(1, next.turn)
        // Player 1 plays in the top row, far from КОТ on cells 59 to 61.
        assertEquals("Слово должно касаться букв на поле",
            EruditRules.check(next, EruditRules.Move(mapOf(0 to 'Б', 1 to 'Б'))).error)
    }

    @Test
    fun minesFirstOpenIsSafeAndAMineEndsTheGame() {
        // The seeded Random places the mines in the same way on every run; the mines are placed on
        // this first open.
        val first = MinesRules.open(MinesRules.State(), 0, 0, Random(7))!!
        assertEquals(MinesRules.MINES, first.mines.size)
        // No mine lands on the opened cell or on cells 1, 9 and 10.
        assertTrue(first.mines.none { it in listOf(0, 1, 9, 10) })
        // More than the tapped cell was opened, so the first open spread outward.
        assertTrue(first.opened[0].size > 1)
        assertEquals(1, first.turn)
        // It is player 1's turn, so player 0 cannot open a cell.
        assertNull(MinesRules.open(first, 0, first.mines[0]))
        // A flag keeps the turn; opening a mine ends the game for both.
        val flagged = MinesRules.flag(first, 1, first.mines[1])!!
        assertEquals(1, flagged.turn)
        val boom = MinesRules.open(flagged, 1, first.mines[0])!!
        assertTrue(boom.lost && boom.over)
        // Once the game is over, every further open is refused.
        assertNull(MinesRules.open(boom, 0, 107))
    }

    @Test
    fun battleshipTurnsHitsAndSinks() {
        // Player 0 has one two-cell ship on cells 0 and 1, player 1 a single-cell ship on 50; both
        // fleets are ready.
        var s = BattleshipRules.State(fleets = listOf(listOf(listOf(0, 1)), listOf(listOf(50))), ready = listOf(true, true))
        var r = BattleshipRules.shoot(s, 0, 99)
        assertEquals(Shot.MISS, r.second)
        s = r.first
        // The miss handed the turn to player 1.
        assertEquals(Shot.NOT_YOUR_TURN, BattleshipRules.shoot(s, 0, 50).second)
        r = BattleshipRules.shoot(s, 1, 0)
        assertEquals(Shot.HIT, r.second)
        // A hit keeps the turn with the shooter.
        assertEquals(1, r.first.turn)
        assertEquals(Shot.ALREADY, BattleshipRules.shoot(r.first, 1, 0).second)
        r = BattleshipRules.shoot(r.first, 1, 1)
        assertEquals(Shot.SUNK, r.second)
        // Player 0's only ship is sunk, so player 1 wins.
        assertEquals(1, r.first.winner())
        assertEquals(r.first, BattleshipRules.fromJson(BattleshipRules.toJson(r.first)))
    }

    @Test
    fun detectiveRevealsWhenVotesAgree() {
        assertNull(DetectiveRules.start("nope"))
        var s = DetectiveRules.start("blue")!!
        // The two votes differ (1 and 2), so nothing is revealed yet.
        s = DetectiveRules.vote(s, 0, 1)!!
        s = DetectiveRules.vote(s, 1, 2)!!
        assertFalse(s.reveal)
        // next refuses to move on before a reveal.
        assertNull(DetectiveRules.next(s))
        // Player 1 changes to vote 1, which matches, and the agreed choice is stored in answers.
        s = DetectiveRules.vote(s, 1, 1)!!
        assertTrue(s.reveal)
        assertEquals(listOf(1), s.answers)
        assertNull(DetectiveRules.vote(s, 0, 0))
        s = DetectiveRules.next(s)!!
        assertEquals(1, s.chapter)
        // Moving to the next chapter clears both votes to -1.
        assertEquals(listOf(-1, -1), s.votes)
        assertEquals(1, s.solved())
        assertEquals(s, DetectiveRules.fromJson(DetectiveRules.toJson(s)))
    }
}
