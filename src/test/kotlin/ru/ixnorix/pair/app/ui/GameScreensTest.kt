package ru.ixnorix.pair.app.ui

import android.os.SystemClock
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import ru.ixnorix.pair.app.net.PairState
import ru.ixnorix.pair.ui.theme.app.PairAppTheme
import ru.ixnorix.pair.ui.theme.app.ThemeMode

/** Each one-phone game screen plays on input: taps through the semantics tree or on its board. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class GameScreensTest {
    private val pair = PairState(pairId = "p1", displayName = "Аня", partnerDisplayName = "Боря", gender = "female", partnerGender = "male")
    private lateinit var activity: ComponentActivity

    private fun show(content: @Composable () -> Unit) {
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { PairAppTheme(ThemeMode.DAWN) { content() } }
        idle()
    }

    private fun idle(ms: Long = 200) = repeat((ms / 16).toInt()) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS) }

    private fun root(v: View = activity.window.decorView): RootForTest? =
        v as? RootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

    private fun nodes(merged: Boolean): List<SemanticsNode> {
        val owner = root()!!.semanticsOwner
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        return all(if (merged) owner.rootSemanticsNode else owner.unmergedRootSemanticsNode)
    }

    private fun SemanticsNode.labels() =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun texts() = nodes(false).flatMap { it.labels() }

    private fun seen(part: String) = assertTrue("«$part» not in ${texts()}", texts().any { part in it })

    private fun click(label: String) {
        nodes(true).first { it.config.getOrNull(SemanticsActions.OnClick) != null && label in it.labels() }
            .config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Taps the node described by [description] at a fraction of its width and height. */
    private fun tap(description: String, fx: Float, fy: Float) {
        val b = nodes(false).first { n -> n.labels().any { it.startsWith(description) } }.boundsInWindow
        val x = b.left + b.width * fx
        val y = b.top + b.height * fy
        val t = SystemClock.uptimeMillis()
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        idle(48)
        activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    @Test
    fun ticTacToeIsWon() {
        show { TicTacToeScreen(pair, {}, {}) }
        // Аня (first) takes the top row, Боря the middle one.
        for (cell in listOf(0, 3, 1, 4, 2)) tap("Поле 3 на 3", (cell % 3 + 0.5f) / 3, (cell / 3 + 0.5f) / 3)
        seen("Аня: 3 в ряд!")
    }

    @Test
    fun hangmanGuessesAndLoses() {
        show { HangmanScreen(pair, {}, {}, preset = Triple("КОТ", emptySet(), "Про нас")) }
        click("Буква К")
        seen("Буква К, есть")
        for (c in "АБВГДЕЖ") click("Буква $c")
        seen("Слово: КОТ")
    }

    @Test
    fun checkersCaptureWins() {
        val board = MutableList(64) { CheckersRules.EMPTY }.also { it[42] = CheckersRules.MAN1; it[33] = CheckersRules.MAN2 }
        show { CheckersScreen(pair, {}, {}, preset = CheckersPreset(board)) }
        tap("Доска шашек", (2 + 0.5f) / 8, (5 + 0.5f) / 8)
        tap("Доска шашек", (0 + 0.5f) / 8, (3 + 0.5f) / 8)
        seen("Аня победила!")
    }

    @Test
    fun durakAttackDefendAndDiscard() {
        val deal = DurakRules.State(
            deck = listOf(DurakRules.Card(3, 6), DurakRules.Card(0, 6)), trump = DurakRules.Card(0, 6),
            hands = listOf(listOf(DurakRules.Card(1, 10), DurakRules.Card(2, 7)), listOf(DurakRules.Card(1, 12), DurakRules.Card(3, 8))),
            attacker = 0,
        )
        show { DurakScreen(pair, {}, {}, preset = deal) }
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

    @Test
    fun eruditWordIsPlacedAndScored() {
        show { EruditScreen(pair, {}, {}, preset = EruditRules.State(bag = "ЯЯЯ", racks = listOf("КОТАААА", "БББББББ"))) }
        val cell = { i: Int -> floatArrayOf(0.02f + (i % 11 + 0.5f) * 0.96f / 11, 0.02f + (i / 11 + 0.5f) * 0.96f / 11) }
        for ((letter, at) in listOf('К' to 59, 'О' to 60, 'Т' to 61)) {
            click("$letter")
            cell(at).let { tap("Поле 11 на 11", it[0], it[1]) }
        }
        seen("КОТ - 10 очк.")
        click("Походить")
        seen("Аня: КОТ +10")
    }

    @Test
    fun tenderDiceRollsATask() {
        show { TenderDiceScreen(pair, {}, {}) }
        click("Бросить кубики")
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
}
