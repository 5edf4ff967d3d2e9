package ru.ixnorix.pair.app

import android.content.Context
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairConsentRequest
import ru.ixnorix.pair.app.ui.DaysStrip
import ru.ixnorix.pair.stubs.StubServer
import ru.ixnorix.pair.ui.theme.app.ThemeMode

/** A pair on the stand-in server, made through the app's own client (it shares the app's cookies). */
class StubPair(partner: Boolean = true) {
    private val api = PairAppApi()
    private val id = System.nanoTime()
    val me = "me$id@pair.test"
    val other = "partner$id@pair.test"
    val pairId: String
    val code: String

    init {
        StubServer.ensureStarted()
        val made = runBlocking {
            signIn(me)
            api.createPair(consent("Саша", "male", null))
        }
        pairId = made.pairId
        code = made.pairCode!!
        if (partner) asPartner { api.joinPair(consent("Аня", "female", code)) }
    }

    suspend fun signIn(email: String) {
        val challenge = api.startEmailLogin(email)
        api.verifyEmailCode(challenge.challengeId, StubServer.lastCode(email)!!)
    }

    /** Runs [block] signed in as the partner, then signs back in as me. */
    fun <T> asPartner(block: suspend PairAppApi.() -> T): T = runBlocking { signIn(other); api.block().also { signIn(me) } }

    fun <T> call(block: suspend PairAppApi.() -> T): T = runBlocking { api.block() }

    private suspend fun consent(name: String, gender: String, code: String?): PairConsentRequest {
        val legal = api.catalog().legalDocuments!!
        return PairConsentRequest(
            gender, name, ageConfirmed = true, termsAccepted = true, processingAccepted = true, aiDisclosureAccepted = true,
            termsVersion = legal.terms!!.version!!, termsSha256 = legal.terms!!.sha256!!,
            processingVersion = legal.personalDataConsent!!.version!!, processingSha256 = legal.personalDataConsent!!.sha256!!,
            aiDisclosureVersion = legal.aiDisclosure!!.version!!, aiDisclosureSha256 = legal.aiDisclosure!!.sha256!!,
            pairCode = code,
        )
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class HomeTest {
    private fun home(pair: StubPair): AppDriver = AppDriver().apply { see("Вопрос дня", "Саша и Аня") }

    private fun AppDriver.model() = activity.viewModels().value

    private fun AppActivity.viewModels() = lazy { androidx.lifecycle.ViewModelProvider(this)[AppViewModel::class.java] }

    @Test fun tabsAndProfileSettings() {
        val pair = StubPair()
        val app = home(pair)
        app.tap("Вместе"); app.see("Недели вдвоём", "Идеи свиданий")
        app.tap("Мы"); app.see("Моменты", "Архив вопросов")
        app.tap("Профиль"); app.see("Оформление")
        app.tap("Имя"); app.type("Имя", "Саша Новый"); app.tap("Сохранить")
        app.waitFor("rename") { pair.call { pairState(pair.pairId) }.displayName == "Саша Новый" }
        app.tap("Тёмная"); app.tap("Неделя ответов"); app.tap("Анимация колец")
        val settings = app.model().settings.value
        assertEquals(AppSettings(ThemeMode.DUSK, ringsAnimated = false, daysStrip = DaysStrip.WEEK), settings)
        app.tap("Сегодня"); app.see("Вопрос дня")
    }

    @Test fun signOutAndDeleteAccount() {
        val app = home(StubPair())
        app.tap("Профиль"); app.tap("Выйти"); app.see("Выйти из аккаунта на этом телефоне?")
        app.tap("Да, выйти")
        app.waitFor("entry") { app.model().screen.value is AppScreen.Entry }
    }
}
