/*
 * Renders each game screen in a bare ComponentActivity under Robolectric and plays it as a user
 * would: OnClick actions from the merged semantics tree, or down/up touch events at a fraction of
 * a node's bounds. Texts are read from the unmerged tree after the main looper has been idled in
 * 16 ms frames. Local games start from a preset state passed to the screen. Online games go
 * through an OnlinePair on the stub server: the test signs in as the partner, changes the shared
 * state with GameSync, signs back in as the first player and waits until the screen's polling
 * shows the change. Each test calls show first; close runs after it and drains what is left on the
 * looper.
 */
package ru.ixnorix.pair.app.ui

import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import ru.ixnorix.pair.app.GameSync
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairConsentRequest
import ru.ixnorix.pair.app.net.PairState
import ru.ixnorix.pair.stubs.StubServer
import ru.ixnorix.pair.ui.theme.app.PairAppTheme
import ru.ixnorix.pair.ui.theme.app.ThemeMode

/** Each game screen plays on input: taps through the semantics tree or on its board. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class GameScreensTest {
    /**
     * The local screens take this pair as it is; the online tests copy in the pair id that the
     * stub server created.
     */
    private val pair = PairState(pairId = "p1", displayName = "Аня", partnerDisplayName = "Боря", gender = "female", partnerGender = "male")
    private lateinit var activity: ComponentActivity
    /**
     * Null until show runs, so close does nothing when no screen was shown.
     */
    private var controller: ActivityController<ComponentActivity>? = null

    /**
     * Stops the screen (and so its polling) and lets the last answers land: a task left queued on
     * the main looper when the test ends would leave Compose's main dispatcher waiting for good.
     */
    @After
    fun close() {
        controller?.pause()?.stop()
        // Each round idles 48 ms of looper time, then sleeps 20 ms of real time so that network
        // threads can post their answers for the next round to run.
        repeat(10) { idle(48); Thread.sleep(20) }
    }

    private fun show(content: @Composable () -> Unit) {
        // setup() takes the activity through create, start and resume before any content is set.
        controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        activity = controller!!.get()
        // Animations off, as in the system setting: the sea's endless waves would keep the looper busy.
        Settings.Global.putFloat(activity.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        activity.setContent { PairAppTheme(ThemeMode.DAWN) { content() } }
        idle()
    }

    /**
     * Time advances in whole 16 ms frames and ms/16 rounds down, so the default 200 gives 12
     * frames (192 ms) and 48 gives 3.
     */
    private fun idle(ms: Long = 200) = repeat((ms / 16).toInt()) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS) }

    /**
     * Depth-first from the decor view to the first view that is a Compose RootForTest; null when
     * there is none.
     */
    private fun root(v: View = activity.window.decorView): RootForTest? =
        v as? RootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

    /**
     * Merged nodes carry the labels of a clickable node's children, so click uses them; texts uses
     * the unmerged tree, where each text keeps its own node.
     */
    private fun nodes(merged: Boolean): List<SemanticsNode> {
        val owner = root()!!.semanticsOwner
        // Each node comes before its children.
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        return all(if (merged) owner.rootSemanticsNode else owner.unmergedRootSemanticsNode)
    }

    /**
     * A node's shown texts plus its content descriptions; either list is empty when the property
     * is missing.
     */
    private fun SemanticsNode.labels() =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun texts() = nodes(false).flatMap { it.labels() }

    /**
     * On failure, the message lists every text on screen.
     */
    private fun seen(part: String) = assertTrue("«$part» not in ${texts()}", texts().any { part in it })

    private fun click(label: String) {
        // labels() is a list, so `label in` needs an exact label, unlike seen and waitFor, which
        // match a substring.
        nodes(true).first { it.config.getOrNull(SemanticsActions.OnClick) != null && label in it.labels() }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Taps the node described by [description] at a fraction of its width and height. */
    private fun tap(description: String, fx: Float, fy: Float) {
        // The match is on a label's prefix, and the bounds are window pixels.
        val b = nodes(false).first { n -> n.labels().any { it.startsWith(description) } }.boundsInWindow
        val x = b.left + b.width * fx
        val y = b.top + b.height * fy
        val t = SystemClock.uptimeMillis()
        // Down and up share the downtime t; the up comes 50 ms later, after 48 ms of idling, so
        // the pair reads as one short tap.
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        idle(48)
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** The fraction of a board's side at [f] across cell [cell] of [n], drawn inside a margin of [pad]. */
    private fun drawn(pad: Float, n: Int, cell: Int, f: Float) = pad + (cell + f) * (1 - 2 * pad) / n

    /** Idles the UI (and lets network answers land) until [part] is shown. */
    private fun waitFor(part: String) {
        // Up to 150 rounds of 6 frames plus 10 ms of sleep; it returns as soon as the text
        // appears, otherwise seen fails with the texts on screen.
        repeat(150) { if (texts().any { part in it }) return; idle(100); Thread.sleep(10) }
        seen(part)
    }

    /**
     * Аня and Боря in one pair on the replacement server. The app keeps one cookie store, so one
     * session is signed in at a time: [signIn] switches between them.
     */
    private class OnlinePair {
        /**
         * One client, and so one cookie store, for both accounts; signing in replaces the session.
         */
        val api = PairAppApi()
        val pairId: String

        init {
            StubServer.ensureStarted()
            // The order matters: the first player creates the pair, then the partner signs in and
            // joins with its code. The object is therefore left signed in as the partner, which is
            // why the tests sign in as the first player again.
            signIn(ANYA)
            val created = runBlocking { api.createPair(consent("Аня", "female", null)) }
            pairId = created.pairId
            signIn(BORYA)
            runBlocking { api.joinPair(consent("Боря", "male", created.pairCode)) }
        }

        fun signIn(email: String) = runBlocking {
            // No mail is sent, so the code comes from what the stub server recorded for that
            // address.
            api.verifyEmailCode(api.startEmailLogin(email).challengeId, StubServer.lastCode(email)!!)
        }

        fun sync(kind: String) = GameSync(api, pairId, kind)

        private fun consent(name: String, gender: String, code: String?): PairConsentRequest {
            // The versions and hashes are read from the current catalog because the stub refuses a
            // consent that names other documents.
            val legal = runBlocking { api.catalog() }.legalDocuments!!
            return PairConsentRequest(
                gender = gender, displayName = name, ageConfirmed = true, termsAccepted = true,
                processingAccepted = true, aiDisclosureAccepted = true,
                termsVersion = legal.terms!!.version!!, termsSha256 = legal.terms.sha256!!,
                processingVersion = legal.personalDataConsent!!.version!!, processingSha256 = legal.personalDataConsent.sha256!!,
                aiDisclosureVersion = legal.aiDisclosure!!.version!!, aiDisclosureSha256 = legal.aiDisclosure.sha256!!,
                pairCode = code,
            )
        }

        companion object {
            const val ANYA = "anya@example.com"
            const val BORYA = "borya@example.com"
        }
    }

    @Test
    fun ticTacToeIsWon() {
        show { TicTacToeScreen(pair, {}, {}) }
        // Аня (first) takes the top row, Боря the middle one.
        for (cell in listOf(0, 3, 1, 4, 2)) tap("Поле 3 на 3", (cell % 3 + 0.5f) / 3, (cell / 3 + 0.5f) / 3)
        seen("Аня: 3 в ряд!")
    }

    /** The board is drawn inside a 5% margin: a tap 15% inside the top-right cell of 9×9 takes that cell. */
    @Test
    fun ticTacToeEdgeTapTakesTheCellUnderIt() {
        // Player 1 holds cells 4 to 7 of the top row and player 2 holds cells 9 to 12, with 12
        // played last, so the top-right cell 8 completes five.
        val cells = List(81) { i -> if (i in 4..7) 1 else if (i in 9..12) 2 else 0 }
        show { TicTacToeScreen(pair, {}, {}, preset = TicTacToePreset(mode = 1, cells = cells, last = 12)) }
        // x = 0.865 (column 8, 15% in) and y = 0.1 (centre of row 0).
        tap("Поле 9 на 9", drawn(0.05f, 9, 8, 0.15f), drawn(0.05f, 9, 0, 0.5f))
        seen("Аня: 5 в ряд!")
    }

    @Test
    fun hangmanGuessesAndLoses() {
        show { HangmanScreen(pair, {}, {}, preset = Triple("КОТ", emptySet(), "Про нас")) }
        click("Буква К")
        seen("Буква К, есть")
        // None of these seven letters is in КОТ; as in the rules test, seven misses lose, and the
        // word is then shown.
        for (c in "АБВГДЕЖ") click("Буква $c")
        seen("Слово: КОТ")
    }

    @Test
    fun checkersCaptureWins() {
        val board = MutableList(64) { CheckersRules.EMPTY }.also { it[42] = CheckersRules.MAN1; it[33] = CheckersRules.MAN2 }
        show { CheckersScreen(pair, {}, {}, preset = CheckersPreset(board)) }
        // Column 2 of row 5 is square 42; the next tap, at column 0 of row 3, is square 24.
        tap("Доска шашек", drawn(0.03f, 8, 2, 0.5f), drawn(0.03f, 8, 5, 0.5f))
        // the capture's target on the left edge, tapped 10% inside its right side
        tap("Доска шашек", drawn(0.03f, 8, 0, 0.9f), drawn(0.03f, 8, 3, 0.5f))
        seen("Аня победила!")
    }

    @Test
    fun durakAttackDefendAndDiscard() {
        show { DurakScreen(pair, {}, {}, preset = DURAK_DEAL) }
        // The hot-seat flow: after each play the screen hides the hand until the next player
        // confirms who they are.
        click("10 червей")
        seen("Передайте телефон")
        click("Я Боря, показать карты")
        click("Д червей")
        click("Я Аня, показать карты")
        click("Бито")
        // The defender leads the next round.
        click("Я Боря, показать карты")
        seen("Боря: ваш ход")
    }

    /** Hand cards overlap: a tap on the visible edge of a card that can't be played plays nothing. */
    @Test
    fun durakUnplayableCardTakesItsOwnTap() {
        // shown sorted: the diamonds, then the ten of clubs (playable), then the jack of clubs on top of it
        val hand = listOf(DurakRules.Card(3, 10), DurakRules.Card(3, 11)) + listOf(6, 7, 8, 9, 11, 13).map { DurakRules.Card(2, it) }
        show {
            DurakScreen(pair, {}, {}, preset = DURAK_DEAL.copy(
                hands = listOf(hand, listOf(DurakRules.Card(1, 14), DurakRules.Card(0, 7))),
                table = listOf(DurakRules.Pair2(DurakRules.Card(1, 10), DurakRules.Card(1, 12))),
            ))
        }
        // At 10% of the card's width the tap falls on its own visible edge, not on the playable
        // card beneath it, so no handoff follows.
        tap("В треф", 0.1f, 0.5f)
        assertTrue(texts().none { "Передайте телефон" in it })
        click("10 треф")
        seen("Передайте телефон")
    }

    @Test
    fun detectiveCaseOpensForBothAndVotesMeet() {
        // OnlinePair ends signed in as the partner, so the screen's owner signs in again before
        // the screen polls.
        val online = OnlinePair().apply { signIn(OnlinePair.ANYA) }
        show { DetectiveScreen(pair.copy(pairId = online.pairId), online.sync("detective"), {}, {}) }
        waitFor("Выберите дело")
        click("Дело о синем конверте")
        waitFor("Ваши улики")
        // Боря's phone sees the case and votes.
        online.signIn(OnlinePair.BORYA)
        val partner = online.sync("detective")
        runBlocking { partner.refresh() }
        // After refresh, the partner's sync reports seat 1.
        assertEquals(1, partner.game.value!!.me)
        assertEquals("blue", DetectiveRules.fromJson(partner.game.value!!.state)!!.case)
        // update reads the stored JSON, casts the partner's vote as seat 1 and writes the result
        // back.
        runBlocking { partner.update { DetectiveRules.fromJson(it)?.let { s -> DetectiveRules.vote(s, 1, 1) }?.let(DetectiveRules::toJson) } }
        online.signIn(OnlinePair.ANYA)
        waitFor("версия: Боря")
        click("Когда погас свет, в 21:10")
        waitFor("Верно!")
    }

    @Test
    fun minesweeperMineEndsTheGameForBoth() {
        val online = OnlinePair().apply { signIn(OnlinePair.ANYA) }
        show { MinesweeperScreen(pair.copy(pairId = online.pairId), online.sync("mines"), {}, {}) }
        waitFor("Ваш ход")
        // The first cell of the board, which is index 0 in the state checked below.
        click("Клетка 1-1")
        waitFor("Ходит Боря")
        online.signIn(OnlinePair.BORYA)
        val partner = online.sync("mines")
        runBlocking { partner.refresh() }
        val seen = MinesRules.fromJson(partner.game.value!!.state)!!
        assertTrue(0 in seen.opened[0])
        // The partner opens the first mine, which ends the game for both.
        runBlocking { partner.update { MinesRules.fromJson(it)?.let { s -> MinesRules.open(s, 1, s.mines[0]) }?.let(MinesRules::toJson) } }
        online.signIn(OnlinePair.ANYA)
        waitFor("Мина! Проиграли оба")
    }

    @Test
    fun battleshipStartsWhenBothFleetsAreReady() {
        val online = OnlinePair().apply { signIn(OnlinePair.ANYA) }
        show { BattleshipScreen(pair.copy(pairId = online.pairId), online.sync("battleship"), {}, {}) }
        waitFor("Расставьте флот")
        click("Готов")
        waitFor("Ждём, когда Боря расставит корабли")
        online.signIn(OnlinePair.BORYA)
        val partner = online.sync("battleship")
        runBlocking {
            partner.refresh()
            partner.update { g ->
                BattleshipRules.fromJson(g)!!.let { s ->
                    assertEquals(BattleshipRules.FLEET.size, s.fleets[0].size)
                    BattleshipRules.toJson(s.copy(fleets = listOf(s.fleets[0], BattleshipRules.randomFleet()), ready = listOf(true, true)))
                }
            }
        }
        online.signIn(OnlinePair.ANYA)
        waitFor("Ваш выстрел")
    }

    @Test
    fun durakOnlineMoveReachesThePartner() {
        val online = OnlinePair().apply { signIn(OnlinePair.ANYA) }
        show { DurakOnlineScreen(pair.copy(pairId = online.pairId), online.sync("durak"), {}, {}) }
        waitFor("Раздать карты")
        click("Раздать карты")
        waitFor("колода: 24")
        // Боря sees the deal and deals again with known cards, Аня leading.
        online.signIn(OnlinePair.BORYA)
        val partner = online.sync("durak")
        runBlocking { partner.refresh() }
        assertEquals(6, DurakRules.fromJson(partner.game.value!!.state!!).hands[1].size)
        // write replaces the whole state with the known deal, whereas update transforms the stored
        // one.
        runBlocking { partner.write(DurakRules.toJson(DURAK_DEAL)) }
        online.signIn(OnlinePair.ANYA)
        // the known deal has two cards in the deck (the first deal had 24)
        waitFor("колода: 2 ·")
        waitFor("Аня: ваш ход")
        click("10 червей")
        waitFor("Боря отбивается")
        online.signIn(OnlinePair.BORYA)
        runBlocking { partner.refresh() }
        assertEquals(DurakRules.Card(1, 10), DurakRules.fromJson(partner.game.value!!.state!!).table.single().attack)
    }

    @Test
    fun eruditWordIsPlacedAndScored() {
        show { EruditScreen(pair, {}, {}, preset = EruditRules.State(bag = "ЯЯЯ", racks = listOf("КОТАААА", "БББББББ"))) }
        // A 2% margin on each side and 11 cells over the remaining 96%: cell 60 (row 5, column 5)
        // gives 0.02 + 5.5 × 0.96 / 11 = 0.5 on both axes.
        val cell = { i: Int -> floatArrayOf(0.02f + (i % 11 + 0.5f) * 0.96f / 11, 0.02f + (i / 11 + 0.5f) * 0.96f / 11) }
        for ((letter, at) in listOf('К' to 59, 'О' to 60, 'Т' to 61)) {
            // Each rack letter is picked first, then placed with a tap on its board cell.
            click("$letter")
            cell(at).let { tap("Поле 11 на 11", it[0], it[1]) }
        }
        // The same ten points as the rules test gives for this word.
        seen("КОТ - 10 очк.")
        click("Походить")
        seen("Аня: КОТ +10")
    }

    @Test
    fun tenderDiceRollsATask() {
        show { TenderDiceScreen(pair, {}, {}) }
        click("Бросить кубики")
        // Lets four seconds of main-looper time pass before the task's text is checked.
        idle(4000)
        seen("ЗАДАНИЕ")
        seen("Готово, ход")
    }

    @Test
    fun bottleDrawsATruth() {
        show { TruthOrDareBottle(BottleLook.CANDLES, pair, {}, {}) }
        click("Правда")
        seen("Готово, крутим снова")
    }

    private companion object {
        /** Аня leads; Боря beats the ten of hearts with the queen. */
        val DURAK_DEAL = DurakRules.State(
            deck = listOf(DurakRules.Card(3, 6), DurakRules.Card(0, 6)), trump = DurakRules.Card(0, 6),
            hands = listOf(listOf(DurakRules.Card(1, 10), DurakRules.Card(2, 7)), listOf(DurakRules.Card(1, 12), DurakRules.Card(3, 8))),
            attacker = 0,
        )
    }
}
