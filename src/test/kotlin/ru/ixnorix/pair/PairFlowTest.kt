/*
 * Drives the questionnaire end to end through MainActivity's Compose screens against StubServer,
 * reading the Compose semantics tree instead of views. Each journey calls start(), which builds
 * the activity and stores its Compose root in root. Every helper after that searches that root, so
 * root is pointed at another activity or a dialog window before checking it. Network calls finish
 * on other threads, so waits pump the main looper in short steps until the expected text appears.
 * click and type act on merged semantics nodes through their OnClick and SetText actions, as a tap
 * or keyboard entry would.
 */
package ru.ixnorix.pair

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import ru.ixnorix.pair.analytics.PairAnalytics
import ru.ixnorix.pair.stubs.StubServer

/**
 * The questionnaire journeys through MainActivity with the web shell off, against the replacement
 * server. BuildConfig reads `pair.web.shell` once per class loader: the extra instrumented package
 * gives these tests a sandbox of their own, where it is read while it says false.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["ru.ixnorix.pair.questionnaire"])
class PairFlowTest {
    /**
     * The property is set before the class runs and cleared after it, so tests in other sandboxes
     * see the shell setting at its default.
     */
    companion object {
        // Runs before the application (whose start reads BuildConfig) is made.
        @BeforeClass @JvmStatic fun shellOff() { System.setProperty("pair.web.shell", "false") }
        /**
         * Clearing the property, rather than restoring an old value, assumes it was unset before
         * the class ran.
         */
        @AfterClass @JvmStatic fun shellDefault() { System.clearProperty("pair.web.shell") }
    }

    /**
     * The Compose root that nodes(), texts(), click() and type() search. start() sets it, and the
     * tests reassign it when they move to another activity or a dialog.
     */
    private lateinit var root: RootForTest

    /**
     * Starts StubServer if it is not running, runs MainActivity through its lifecycle and idles
     * one 16 ms frame so the first composition exists. The !! fails the test when no Compose root
     * is found, as when the web shell opens instead.
     */
    private fun start(): MainActivity {
        StubServer.ensureStarted()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        root = composeRoot(activity.window.decorView)!!
        return activity
    }

    /**
     * Depth-first search that returns the first RootForTest under v, so with several Compose hosts
     * the earliest child in view order wins.
     */
    private fun composeRoot(v: View): RootForTest? {
        if (v is RootForTest) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) composeRoot(v.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * Unmerged nodes keep each Text separate, which suits text checks. Merged nodes fold child
     * texts into their clickable or editable parent, which is what click() and type() need to find
     * a control by its label.
     */
    private fun nodes(merged: Boolean = false): List<SemanticsNode> {
        fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { all(it) }
        // Flattens the tree in pre-order: a node, then all of its descendants.
        return all(if (merged) root.semanticsOwner.rootSemanticsNode else root.semanticsOwner.unmergedRootSemanticsNode)
    }

    /**
     * Adds the field's EditableText to its Text entries so a typed value can be found. For
     * example, after typing "8 (912) 345-67-89" the field's own text "9123456789" shows up here.
     */
    private fun SemanticsNode.texts(): List<String> =
        (config.getOrNull(SemanticsProperties.Text).orEmpty() + listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)))
            .map { it.text }

    /**
     * Always reads the unmerged tree of the current root.
     */
    private fun texts() = nodes().flatMap { it.texts() }

    /** Runs the main looper until [done], while network calls finish on their threads. */
    private fun <T : Any> until(done: () -> T?): T? {
        // At most 500 rounds. Each advances the looper clock by 16 ms and sleeps 10 ms of real
        // time, so a wait gives up after about 8 s of looper time and 5 s of sleep.
        repeat(500) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            // The first non-null result ends the wait at once. Returning null after the last round
            // leaves the failure to the caller.
            done()?.let { return it }
            Thread.sleep(10)
        }
        return null
    }

    private fun waitFor(text: String) {
        // takeIf turns false into null so that until keeps trying. The error lists the texts
        // present at timeout to show which screen was reached instead.
        until { texts().any { it.contains(text) }.takeIf { it } } ?: throw AssertionError("no \"$text\" in ${texts()}")
    }

    /** Taps the [index]-th clickable whose text is [label] or, failing that, starts with it. */
    private fun click(label: String, index: Int = 0) {
        // Clickable merged nodes, in pre-order, so index counts matching controls from the top.
        // click("Решаю я", 2), for example, picks that button in the third domain.
        val clickable = nodes(merged = true).filter { it.config.getOrNull(SemanticsActions.OnClick) != null }
        // Exact text matches come first. Only when fewer than index+1 exist does it fall back to
        // prefix matches, whose [index] throws if that many are missing too.
        val node = clickable.filter { n -> n.texts().any { it == label } }.getOrNull(index)
            ?: clickable.filter { n -> n.texts().any { it.startsWith(label) } }[index]
        // The action runs on the test thread as a tap would, and one looper frame then lets the UI
        // recompose.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
    }

    /**
     * Waits for a merged node that has SetText and whose texts include the label, then replaces
     * its whole content with value. The !! fails the test if the field never becomes editable
     * within until()'s limit.
     */
    private fun type(label: String, value: String) {
        // a field is editable again once a request ends
        until { nodes(merged = true).firstOrNull { n -> n.config.getOrNull(SemanticsActions.SetText) != null && n.texts().contains(label) } }!!
            .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
    }

    /** Phone sign-in (the code read from the stand-in) and the legal step, up to setup. */
    private fun signIn(digits: String) {
        // Types the number with a leading 8, which the screen drops. That is why the code is then
        // looked up under +7 followed by the same ten digits.
        waitFor("Войдите по номеру телефона")
        type("Телефон", "8$digits")
        click("Получить код")
        waitFor("Введите код из SMS")
        // StubServer keeps the last code it issued per number, so the code is read from it rather
        // than from a message.
        type("Код", StubServer.lastCode("+7$digits")!!)
        click("Подтвердить номер")
        waitFor("Один понятный шаг перед началом")
        click("Мне исполнилось 18 лет")
        click("Даю отдельное согласие")
        click("Принять и продолжить")
    }

    /** Setup with the sensitive consent (and the invite, when [inviter] has one), questions, map, submit. */
    private fun answerAll(setupText: String, inviter: MainActivity? = null): String? {
        // setupText tells the solo, new-pair and joining setups apart, so each caller waits for
        // its own screen before ticking the sensitive consent.
        waitFor(setupText)
        click("Отдельное согласие")
        click("Начать")
        // With an inviter, the invite step is checked on that activity. Tapping send opens a
        // chooser whose inner text carries the 6-character code on a "Код:" line and ends with a
        // join link that has the same code after "#join=".
        val code = inviter?.let {
            waitFor("Пригласите партнёра")
            click("Отправить код")
            val chooser = shadowOf(it).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            // The pattern allows only uppercase letters and digits. A code in any other form fails
            // here through !!.
            val code = Regex("Код: ([A-Z0-9]{6})\n").find(text)!!.groupValues[1]
            assertTrue(text, text.endsWith("https://invite.example/#join=$code"))
            click("Перейти к вопросам")
            code
        }
        // All 12 questions are answered 7. With the sensitive consent given, four decision domains
        // follow (indices 0..3), against three in the solo test, which skips that consent.
        waitFor("Вопрос 1 из 12")
        repeat(12) {
            click("7")
            click("Продолжить")
        }
        waitFor("Теперь — как вы принимаете решения")
        for (d in 0..3) {
            click("Решаю я", d)
            click("Важно", d)
        }
        click("Собрать результат")
        // Null unless an inviter was given, so only the pair creator's call yields a code.
        return code
    }

    @Test
    fun soloJourneyWithExportAndDelete() {
        val activity = start()
        click("Пройти самому")
        waitFor("Войдите по номеру телефона")
        // phone: formatting and a leading 8 dropped; code step: back, resend
        type("Телефон", "8 (912) 345-67-89")
        // The formatted entry with a leading 8 is stored as its bare ten digits.
        assertTrue(texts().contains("9123456789"))
        click("Получить код")
        waitFor("Введите код из SMS")
        click("Назад")
        waitFor("Войдите по номеру телефона")
        type("Телефон", "+79123456789")
        click("Получить код")
        waitFor("Введите код из SMS")
        val first = StubServer.lastCode("+79123456789")
        click("Отправить код ещё раз")
        // After a resend, the wait lasts until StubServer holds a code that differs from the
        // first, so the stale code is never typed.
        type("Код", until { StubServer.lastCode("+79123456789")?.takeIf { it != first } }!!)
        click("Подтвердить номер")
        waitFor("Один понятный шаг перед началом")
        click("Мне исполнилось 18 лет")
        click("Даю отдельное согласие")
        click("Принять и продолжить")
        waitFor("Личное прохождение")
        type("Имя (необязательно)", "Аня")
        click("Необязательно: разрешить AppMetrica")
        // Ticking the optional analytics box stores the consent at once, before the session
        // starts.
        assertTrue(PairAnalytics.isConsentGranted())
        click("Начать")
        // quiz: a score, on, back to the first question with its score kept
        waitFor("Вопрос 1 из 12")
        click("5")
        click("Продолжить")
        waitFor("Вопрос 2 из 12")
        click("Назад")
        waitFor("Вопрос 1 из 12")
        // No score is picked here: Continue works only because question 1 kept its 5 after going
        // back.
        click("Продолжить")
        for (n in 2..12) {
            click("6")
            click("Продолжить")
        }
        // without the sensitive consent its domain is not asked
        waitFor("Заполнено 0 из 3 сфер")
        for (d in 0..2) {
            click("Решаю я", d)
            click("Неважно", d)
        }
        waitFor("Заполнено 3 из 3 сфер")
        click("Собрать результат")
        waitFor("Ваш профиль отношений")
        assertTrue(texts().any { it.startsWith("Автоудаление — не позднее") })

        click("Скачать ответы (JSON)")
        // The export asks for a document to create. The test answers with a content URI whose
        // output stream it registered, and then looks for the entered name in what was written.
        val request = until { shadowOf(activity).nextStartedActivityForResult }!!
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
        assertEquals("pair-session-export.json", request.intent.getStringExtra(Intent.EXTRA_TITLE))
        val file = Uri.parse("content://documents/export.json")
        val written = ByteArrayOutputStream()
        shadowOf(activity.contentResolver).registerOutputStream(file, written)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(file))
        assertTrue(written.toString(), written.toString().contains("\"name\": \"Аня\""))

        click("Удалить сессию")
        click("Да, удалить")
        // After confirming the delete, the home screen returns and a toast reports it.
        waitFor("Пройти самому")
        assertEquals("Сессия удалена", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pairJourneyByInviteCodeWithPollingAndRestart() {
        val first = start()
        click("Создать пару")
        signIn("9000000001")
        val code = answerAll("Новая пара", inviter = first)!!
        waitFor("Ждём партнёра")

        // The second start() points root at the new activity. The first activity stays alive for
        // the polling check below.
        start()
        // Five lowercase characters bring up the message that all 6 are needed. The full lowercase
        // code is then shown as the uppercase code from the invite.
        type("Код пары", code.lowercase().take(5))
        waitFor("Нужно ввести все 6 символов")
        type("Код пары", code.lowercase())
        assertTrue(texts().contains(code))
        click("Присоединиться")
        signIn("9000000002")
        answerAll("Код пары: $code")
        waitFor("Карта вашей пары")

        // the first partner's report follows by polling (the looper's clock runs the delay)
        root = composeRoot(first.window.decorView)!!
        // Moves the looper clock 20 s ahead so the poll delay the first activity scheduled comes
        // due without waiting in real time.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS)
        waitFor("Карта вашей пары")
        click("Начать заново")
        waitFor("Пройти самому")
        assertEquals("Прошлая сессия закроется автоматически по сроку хранения", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun errorWithRetryAndHomeThenSystemBackDialog() {
        // Points the API at port 1 on loopback, where nothing answers, so the sign-in check fails.
        // The property is put back right after start(), yet the retry below still fails: the
        // activity keeps the address it had at start.
        val saved = System.getProperty("pair.api.url")
        System.setProperty("pair.api.url", "https://127.0.0.1:1")
        try { start() } finally { System.setProperty("pair.api.url", saved) }
        click("Пройти самому")
        waitFor("Не удалось проверить вход")
        click("Повторить")
        waitFor("Не удалось проверить вход")
        click("На главную")
        waitFor("Пройти самому")

        val activity = start()
        click("Пройти самому")
        waitFor("Войдите по номеру телефона")
        // A system back on the phone step returns home with no dialog.
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("Пройти самому")
        click("Пройти самому")
        signIn("9000000003")
        waitFor("Личное прохождение")
        click("Начать")
        waitFor("Вопрос 1 из 12")
        // A system back during the questions opens a dialog in its own window. root follows it
        // there and comes back to the activity after the session is closed.
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        root = composeRoot(ShadowDialog.getLatestDialog().window!!.decorView)!!
        waitFor("Закрыть текущую сессию?")
        click("Закрыть сессию")
        root = composeRoot(activity.window.decorView)!!
        waitFor("Пройти самому")
        assertEquals("Доступ к сессии закрыт; сервер удалит её по сроку хранения", ShadowToast.getTextOfLatestToast())
    }
}
