/*
 * StubPair creates an account and a pair on the stub server through the app's own client, and can
 * optionally join a partner with the pair code. Because that client shares the app's cookies, the
 * app opened later is signed in as whoever signIn used last, which is why asPartner always signs
 * back in as me. HomeTest opens AppActivity through AppDriver on such a pair, taps labels across
 * Home's tabs and the profile, and checks the outcome in the view model, on the server or in the
 * latest toast. close in After ends each activity so the next test gets its frames.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runTest
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairConsentRequest
import ru.ixnorix.pair.app.net.PairCreated
import ru.ixnorix.pair.app.ui.DaysStrip
import ru.ixnorix.pair.stubs.StubServer
import ru.ixnorix.pair.ui.theme.app.ThemeMode

/** A pair on the stand-in server, made through the app's own client (it shares the app's cookies). */
class StubPair(partner: Boolean = true) {
    /**
     * Set only by join, so home knows which partner name the pair title should show.
     */
    var joined = false
        private set
    private val api = PairAppApi()
    /**
     * Keeps the addresses of pairs made in one run apart, so each StubPair starts from new
     * accounts.
     */
    private val id = System.nanoTime()
    val me = "me$id@pair.test"
    val other = "partner$id@pair.test"
    val pairId: String
    val code: String

    init {
        StubServer.ensureStarted()
        // Signs in as me and creates the pair; its code is kept for the partner's join.
        val made = runBlocking {
            signIn(me)
            api.createPair(consent("Саша", "male", null))
        }
        pairId = made.pairId
        code = made.pairCode!!
        if (partner) join()
    }

    suspend fun signIn(email: String) {
        val challenge = api.startEmailLogin(email)
        // Email login in two calls: start a challenge, then verify it with the last code the stub
        // server gives for that address.
        api.verifyEmailCode(challenge.challengeId, StubServer.lastCode(email)!!)
    }

    /** Runs [block] signed in as the partner, then signs back in as me. */
    fun <T> asPartner(block: suspend PairAppApi.() -> T): T = runBlocking { signIn(other); api.block().also { signIn(me) } }

    /**
     * Runs as the account signed in at the moment, which is me outside asPartner.
     */
    fun <T> call(block: suspend PairAppApi.() -> T): T = runBlocking { api.block() }

    /** Another pair of mine, the partner not joined yet. */
    fun newPair(): PairCreated = runBlocking { api.createPair(consent("Саша", "male", null)) }

    fun join() { asPartner { joinPair(consent("Аня", "female", code)) }; joined = true }

    private suspend fun consent(name: String, gender: String, code: String?): PairConsentRequest {
        // The request needs each legal document's version and sha256. They are taken from the
        // catalog, so they are the values the server lists, and each must be present.
        val legal = api.catalog().legalDocuments!!
        return PairConsentRequest(
            gender, name, ageConfirmed = true, termsAccepted = true, processingAccepted = true, aiDisclosureAccepted = true,
            termsVersion = legal.terms!!.version!!, termsSha256 = legal.terms.sha256!!,
            processingVersion = legal.personalDataConsent!!.version!!, processingSha256 = legal.personalDataConsent.sha256!!,
            aiDisclosureVersion = legal.aiDisclosure!!.version!!, aiDisclosureSha256 = legal.aiDisclosure.sha256!!,
            pairCode = code,
        )
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class HomeTest {
    /**
     * Held so After can close the activity even when a test fails halfway through.
     */
    private var driver: AppDriver? = null

    @After fun close() { driver?.close() }

    /**
     * Home counts as open once the question of the day and the pair title show. Until someone
     * joins, the title uses the default partner label.
     */
    private fun home(pair: StubPair): AppDriver = AppDriver().also { driver = it }.apply { see("Вопрос дня", "Саша и ${if (pair.joined) "Аня" else "Партнёр"}") }

    private fun AppDriver.model() = ViewModelProvider(activity)[AppViewModel::class.java]

    @Test fun tabsAndProfileSettings() {
        val pair = StubPair()
        val app = home(pair)
        app.tap("Вместе"); app.see("Недели вдвоём", "Идеи свиданий")
        app.tap("Мы"); app.see("Моменты", "Архив вопросов")
        app.tap("Профиль"); app.see("Оформление")
        app.tap("Имя"); app.type("Имя", "Саша Новый"); app.tap("Сохранить")
        // The new name is checked on the server, read through the pair's own client.
        app.waitFor("rename") { pair.call { pairState(pair.pairId) }.displayName == "Саша Новый" }
        app.tap("Тёмная"); app.tap("Неделя ответов"); app.tap("Анимация колец")
        val settings = app.model().settings.value
        // The three taps end up in one settings value: dusk theme, the week strip and rings that
        // are not animated.
        assertEquals(AppSettings(ThemeMode.DUSK, ringsAnimated = false, daysStrip = DaysStrip.WEEK), settings)
        app.tap("Сегодня"); app.see("Вопрос дня")
    }

    @Test fun signOut() {
        val app = home(StubPair())
        app.tap("Профиль"); app.tap("Выйти"); app.see("Выйти из аккаунта на этом телефоне?")
        app.tap("Да, выйти")
        app.waitFor("entry") { app.model().screen.value is AppScreen.Entry }
    }

    @Test fun switchPairThenDeleteIt() {
        val pair = StubPair()
        val other = pair.newPair()
        val app = home(pair)
        app.tap("Профиль"); app.see("Мои пары")
        app.tap("Пара ${other.pairCode}")
        app.waitFor("the other pair") { (app.model().screen.value as? AppScreen.Home)?.pair?.pairId == other.pairId }
        app.see("Саша и Партнёр")
        app.tap("Профиль"); app.tap("Удалить пару"); app.tap("Да, удалить")
        app.see("Пространство пары закрыто")
        // After deletion, the account's pair list no longer holds that pair.
        assertTrue(pair.call { accountPairs() }.pairs.none { it.pairId == other.pairId })
    }

    @Test fun deleteAccount() {
        val pair = StubPair()
        val app = home(pair)
        app.tap("Профиль"); app.tap("Удалить аккаунт"); app.tap("Да, удалить")
        app.waitFor("entry") { app.model().screen.value is AppScreen.Entry }
        assertEquals("Аккаунт удалён.", ShadowToast.getTextOfLatestToast())
    }

    @Test fun safetyGateThenPersonalMode() {
        val app = home(StubPair())
        // The test is behind the safety question; «Да» opens the step that waited for it.
        app.tap("Пройти тест"); app.see("Перед совместным шагом")
        app.tap("Да"); app.see("Тест пары")
        // Answering the safety question does not switch personal mode on.
        assertEquals(false, app.model().personal.value)
        app.tap("Закрыть")
        // Personal mode hides the joint steps: the quiz tile only explains, until it is off again.
        app.tap("Профиль"); app.tap("Личный режим: совместные шаги скрыты"); app.tap("Сегодня")
        app.tap("Квиз")
        assertEquals("В личном режиме совместные шаги скрыты. Вернуть - в «Безопасности».", ShadowToast.getTextOfLatestToast())
        // The quiz did not open, since no close button is on screen.
        assertTrue(!app.shows("Закрыть"))
        app.tap("Профиль"); app.tap("Личный режим: совместные шаги скрыты"); app.tap("Сегодня")
        app.tap("Квиз"); app.see("Квиз")
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test fun pollingAndResumeRefresh() {
        val pair = StubPair(partner = false)
        val app = home(pair)
        // HomePolling's loop, on virtual time: every 30 s the pair while the partner has not joined,
        // every other tick the day once joined (on Today).
        fun poll(joined: Boolean, millis: Long) = runTest {
            // Inside runTest, advanceTimeBy moves virtual time without waiting. The loop is
            // cancelled afterwards so that runTest can finish.
            val loop = launch { homePollingLoop(app.model(), mutableStateOf(joined), mutableStateOf(Tab.TODAY)) }
            advanceTimeBy(millis)
            loop.cancel()
        }
        pair.join()
        // The partner has already joined on the server. 30,001 ms covers one 30 s tick that
        // fetches the pair while the app still counts the partner as not joined.
        poll(joined = false, 30_001)
        app.see("Аня теперь с вами")
        pair.asPartner {
            val spec = dailyToday(pair.pairId).question.answer
            answerToday(pair.pairId, when (spec.type) { "choice" -> JsonPrimitive(spec.options.first()); "scale" -> JsonPrimitive(3); else -> JsonPrimitive("Спасибо") })
        }
        // Once joined, the day is fetched every other 30 s tick, so 60,001 ms covers one such
        // fetch.
        poll(joined = true, 60_001)
        app.see("Аня ответил(а)")
        // Each resume refreshes the day: a thought sent meanwhile shows when the app comes back.
        pair.asPartner { sendThought(pair.pairId) }
        // Pausing and resuming the activity runs the refresh done on each resume.
        app.controller.pause().resume()
        app.see("Аня думает о вас")
    }
}
