/*
 * Runs the native app's flows through AppDriver on AppActivity against StubServer, checking
 * screens by text and the view model's state directly. Accounts and pairs for other people are
 * made through a separate PairAppApi client. The session that client opens is the one the app
 * starts with, and signedOut() clears it by emptying the CookieManager. Unique emails keep
 * StubServer's accounts apart, and preferences are edited to put the app into a chosen state
 * before a driver starts. After each test, end() closes the driver, restores the network and signs
 * out.
 */
package ru.ixnorix.pair.app

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.WindowManager
import android.webkit.CookieManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.awt.image.BufferedImage
import java.io.File
import java.util.Calendar
import javax.imageio.ImageIO
import io.ktor.client.engine.okhttp.OkHttpEngine
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairConsentRequest
import ru.ixnorix.pair.stubs.StubServer

/** The native app's flows, each started from AppActivity against the stand-in server (stubs/). */
@RunWith(RobolectricTestRunner::class)
class AppActivityTest {
    /**
     * nanoTime plus a counter gives a fresh address on each call, even for two calls within one
     * nanosecond tick.
     */
    private var serial = 0
    private fun email() = "t${System.nanoTime()}-${serial++}@pair.test"
    /**
     * A ViewModelProvider on the activity returns the same AppViewModel the activity holds, so
     * tests read the live state behind the screen.
     */
    private val AppDriver.vm get() = ViewModelProvider(activity)[AppViewModel::class.java]
    /**
     * Throws ClassCastException when the current screen is not Entry, so use it only while an
     * entry screen is showing.
     */
    private val AppDriver.entry get() = (vm.screen.value as AppScreen.Entry).state
    /**
     * The explicit component sends the link to AppActivity without intent resolution.
     */
    private fun view(link: String) = Intent(Intent.ACTION_VIEW, Uri.parse(link), app, AppActivity::class.java)
    /**
     * commit() writes synchronously, so a driver started on the next line already reads this pair
     * id.
     */
    private fun lastPair(id: String) = app.getSharedPreferences("pair_app_settings", Context.MODE_PRIVATE).edit().putString("last_pair_id", id).commit()

    /** A second person, through the app's own client: signed in by email code, optionally with a pair. */
    private fun someone(name: String? = null): String? {
        // A client of its own, so the person is made outside the UI. The session it opens carries
        // over into the app: tests that call this and then start AppDriver land in that person's
        // space.
        val api = PairAppApi()
        val mail = email()
        StubServer.ensureStarted()
        return runBlocking {
            api.verifyEmailCode(api.startEmailLogin(mail).challengeId, StubServer.lastCode(mail)!!)
            // With no name the person is only signed in, and null is returned.
            if (name == null) return@runBlocking null
            // The consent must name the current terms, personal-data and AI-disclosure documents
            // by version and SHA-256 hash, so they are read from the catalog first. Any missing
            // field fails through !!.
            val l = api.catalog().legalDocuments!!
            api.createPair(PairConsentRequest(
                gender = "female", displayName = name, ageConfirmed = true, termsAccepted = true, processingAccepted = true,
                aiDisclosureAccepted = true, termsVersion = l.terms!!.version!!, termsSha256 = l.terms!!.sha256!!,
                processingVersion = l.personalDataConsent!!.version!!, processingSha256 = l.personalDataConsent!!.sha256!!,
                aiDisclosureVersion = l.aiDisclosure!!.version!!, aiDisclosureSha256 = l.aiDisclosure!!.sha256!!,
            )).pairId
        }
    }

    /**
     * Clears every WebView cookie, which ends the session both the app and PairAppApi use, so the
     * next driver starts signed out.
     */
    private fun signedOut() = CookieManager.getInstance().removeAllCookies(null)

    /**
     * Two taps on "Дальше" pass the intro slides.
     */
    private fun AppDriver.slides() {
        see("Два взгляда на одну пару")
        tap("Дальше"); tap("Дальше")
    }

    /** No session → slides → email code → consent: the about step. */
    private fun AppDriver.signUp() {
        // Ends on the about step, with a new account that has the processing consent ticked.
        val mail = email()
        slides()
        tap("Создать пару")
        type("Почта", mail); tap("Получить код")
        see("Код из письма")
        type("Код", StubServer.lastCode(mail)!!); tap("Войти")
        see("Согласие")
        tap("Согласен(на) на обработку персональных данных"); tap("Продолжить")
        see("Расскажите о себе")
    }

    /**
     * Birth date as separate day, month and year fields. The year decides the age check in
     * underEighteenDeletesTheAccountAndLeaves.
     */
    private fun AppDriver.about(name: String, year: Int) {
        type("Имя", name); type("День", "5"); type("Месяц", "5"); type("Год", "$year"); tap("Дальше")
    }

    /**
     * Closes the driver first, then turns the network back on, then clears cookies, so the next
     * test starts online and without a session.
     */
    @After fun end() {
        AppDriver.finish()
        offline(false)
        signedOut()
    }

    @Test
    fun startWithoutSessionShowsTheSlidesThenTheChoice() {
        val d = AppDriver()
        d.slides()
        d.see("Вместе", "Создать пару", "У меня есть код")
        d.tap("У меня есть код")
        d.see("Код приглашения")
    }

    @Test
    fun createsPairByEmailCodeConsentAboutAndGender() {
        val d = AppDriver()
        val mail = email()
        d.slides(); d.tap("Создать пару")
        d.type("Почта", mail); d.tap("Получить код")
        // A wrong code shows an error and keeps the code step, so the right code can still be
        // typed there.
        d.type("Код", "000000"); d.tap("Войти")
        d.see("Код не подошёл. Проверьте цифры из письма.")
        d.type("Код", StubServer.lastCode(mail)!!); d.tap("Войти")
        d.see("Согласие")
        // Continuing without the processing consent is refused with a message, and the box is
        // ticked afterwards.
        d.tap("Продолжить")
        d.see("Чтобы продолжить, отметьте согласие на обработку персональных данных.")
        d.tap("Согласен(на) на обработку персональных данных"); d.tap("Продолжить")
        d.about("Аня", 1995)
        d.see("Добавьте фото, Аня")
        d.tap("Пропустить")
        d.tap("Создать пару")
        d.see("Укажите ваш пол, чтобы мы правильно показали цвета участников.")
        d.tap("Женский"); d.tap("Создать пару")
        d.see("Теперь - о вашей паре")
        // Creating the pair fills the setup state's invite code.
        assertTrue(d.vm.setup.ui.value.pairCode.isNotEmpty())
    }

    @Test
    fun underEighteenDeletesTheAccountAndLeaves() {
        val d = AppDriver()
        d.signUp()
        // Current year minus 16 with a 5 May birthday makes the person under 18 for the whole
        // year. The account is deleted, the app goes back to the slides, and entry reports signed
        // out.
        d.about("Аня", Calendar.getInstance().get(Calendar.YEAR) - 16)
        d.see("«Пара» - для тех, кому есть 18")
        d.tap("Понятно")
        d.see("Два взгляда на одну пару")
        assertFalse(d.entry.signedIn)
    }

    @Test
    fun photoIsPickedAndCropped() {
        // A 400 by 300 JPEG in a temp file, returned as the gallery pick.
        val file = File.createTempFile("photo", ".jpg").apply { ImageIO.write(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", this) }
        val d = AppDriver()
        d.signUp(); d.about("Аня", 1995)
        d.tap("Выбрать из галереи")
        // The gallery pick is answered with the file's URI as the activity result, and that leads
        // to the crop step.
        val pick = shadowOf(d.activity).nextStartedActivityForResult
        shadowOf(d.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        d.see("Подвиньте и приблизьте")
        d.tap("Готово")
        d.see("Заменить")
        // After the crop, the entry state holds non-empty photo bytes.
        assertTrue(d.entry.photo!!.isNotEmpty())
        d.tap("Дальше")
        d.see("Ваш пол")
    }

    @Test
    fun joinsByCodeAndWalksTheJoiningSetup() {
        // Aня's pair is made and marked paid, and her session is then cleared, so the driver
        // starts as a new person who joins by her code.
        val pairId = someone("Аня")
        val code = runBlocking { PairAppApi().pairState(pairId!!).pairCode!! }
        StubServer.setPaid(pairId!!, true)
        signedOut()
        val d = AppDriver()
        d.slides(); d.tap("У меня есть код")
        d.type("Код пары", code); d.tap("Дальше")
        d.see("Аня приглашает вас в пару")
        d.tap("Присоединиться")
        val mail = email()
        d.type("Почта", mail); d.tap("Получить код")
        d.see("Код из письма")
        d.type("Код", StubServer.lastCode(mail)!!); d.tap("Войти")
        d.tap("Согласен(на) на обработку персональных данных"); d.tap("Продолжить")
        d.about("Борис", 1994)
        d.tap("Пропустить"); d.tap("Мужской"); d.tap("Присоединиться")
        d.see("Проверьте ответы о паре")
        // the setup's opening loads (onboarding, then together) land before the date is edited
        d.waitFor("the setup's loads") { d.vm.setup.ui.value.access != null }
        d.tap("Изменить")
        d.see("Когда вы вместе?")
        d.type("День", "7"); d.type("Месяц", "3"); d.type("Год", "2020"); d.tap("Дальше")
        // The date entered as 7, 3, 2020 is shown back as 07.03.2020.
        d.see("07.03.2020")
        d.tap("Всё верно")
        d.see("Чего хочется в паре?"); d.tap("Чаще играть и смеяться"); d.tap("Дальше")
        d.see("Напоминания"); d.tap("Не сейчас")
        d.see("Письма от «Пары»"); d.tap("Не нужно"); d.tap("Дальше")
        // the pair is paid: the open-access screen stands where the paywall would
        d.see("«Вдвоём» уже открыт"); d.tap("Начать")
        d.see("Борис и Аня")
    }

    @Test
    fun newPairSetupGoesThroughEveryStepAndStaysUnpaid() {
        // The notification permission is granted before the driver starts, for the reminders step
        // further on.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val d = AppDriver()
        d.signUp(); d.about("Аня", 1995)
        d.tap("Пропустить"); d.tap("Женский"); d.tap("Создать пару")
        d.see("Теперь - о вашей паре"); d.tap("Начать")
        d.type("Имя партнёра", "Саша"); d.tap("Дальше")
        d.see("Когда вы вместе?")
        d.type("День", "7"); d.type("Месяц", "3"); d.type("Год", "2020"); d.tap("Дальше")
        d.see("Кто вы друг другу?"); d.tap("Встречаемся")
        d.see("Где вы живёте?"); d.tap("На расстоянии")
        d.see("Есть ли у вас дети?"); d.tap("Детей нет")
        d.see("Чего хочется в паре?"); d.tap("Чаще ходить на свидания"); d.tap("Дальше")
        d.see("Пригласите партнёра")
        val code = d.vm.setup.ui.value.pairCode
        d.tap("Поделиться ссылкой")
        // Sharing opens a chooser, and the shared text sits in its inner intent.
        val shared = shadowOf(d.activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://app.couples.example/app/join#join=$code"))
        d.tap("Скопировать код")
        // Copying puts the code on the system clipboard and confirms with a toast.
        assertEquals(code, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        assertEquals("Скопировано", ShadowToast.getTextOfLatestToast())
        d.tap("Пропустить")
        d.see("Напоминания"); d.tap("Включить уведомления")
        d.see("Письма от «Пары»"); d.tap("Да, присылайте"); d.tap("Дальше")
        d.see("Как вы узнали о «Паре»?"); d.tap("Из поиска")
        d.see("Пять минут в день"); d.tap("Дальше")
        // the stand-in offers no trial: the wizard ends without its paywall and the pair stays unpaid
        d.see("Аня и Партнёр")
        d.waitFor("access") { d.vm.together.ui.value.access != null }
        // With no trial offered, the pair's access stays "free" after setup.
        assertEquals("free", d.vm.together.ui.value.access!!.status)
    }

    @Test
    fun socialSignInOpensOutsideAndItsReturnLinkChangesNothing() {
        val d = AppDriver()
        d.slides(); d.tap("Создать пару")
        // Social sign-in without the processing consent shows a message and opens nothing.
        d.tap("Войти с Яндекс ID")
        d.see("Отметьте согласие - без него мы не сможем создать аккаунт.")
        d.tap("Согласен(на) на обработку персональных данных"); d.tap("Войти с Яндекс ID")
        // The external page opens only after a server round trip, so the test waits for the
        // started activity to appear.
        d.waitFor("the sign-in page") { shadowOf(d.activity).peekNextStartedActivity() != null }
        val page = shadowOf(d.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("oauth.yandex.ru", page.data!!.host)
        // The return link (EmailLink.parseSocial: other origin, empty CHALLENGE/TOKEN patterns) is not taken.
        val back = StubServer.lastLink("yandex")!!
        d.open(view(back))
        d.open(view("https://app.couples.example/app#" + back.substringAfter('#')))
        d.see("Вход по почте")
        assertFalse(d.entry.signedIn)
    }

    /**
     * No connection: every new HTTPS connection goes through a proxy that nobody answers on, and
     * the kept-alive ones (in the pool Ktor's OkHttp clients share) are dropped.
     */
    private fun offline(on: Boolean) {
        // An empty http.nonProxyHosts overrides the default list that lets local addresses skip
        // the proxy, so calls to StubServer on loopback also go to port 1, where nothing answers.
        listOf("https.proxyHost" to "127.0.0.1", "https.proxyPort" to "1", "http.nonProxyHosts" to "")
            .forEach { (k, v) -> if (on) System.setProperty(k, v) else System.clearProperty(k) }
        // Reflection reaches the OkHttpClient prototype that OkHttpEngine holds lazily. evictAll
        // drops its pooled connections, so none opened before the switch can reach the server
        // afterwards.
        val prototype = OkHttpEngine::class.java.getMethod("access\$getOkHttpClientPrototype\$delegate\$cp").invoke(null) as Lazy<*>
        (prototype.value as OkHttpClient).connectionPool.evictAll()
    }

    @Test
    fun offlineStartShowsRetryAndRetryRecovers() {
        // The driver starts with no connection and shows the retry screen. The network comes back
        // before the retry tap, so that tap loads the slides.
        offline(true)
        val d = AppDriver()
        d.see("Нет соединения", "Проверьте интернет и попробуйте ещё раз.")
        offline(false)
        d.tap("Повторить")
        d.see("Два взгляда на одну пару")
    }

    @Test
    fun closedSpaceOffersNewPairCodeSignInAndExit() {
        // Signed in with no pair of its own, and with a last pair id the server does not know, the
        // app opens on the closed-space screen.
        someone()
        lastPair("gone")
        val d = AppDriver()
        d.see("Пространство пары закрыто")
        d.tap("Войти в другой аккаунт")
        // Signing in to another account only shows a toast for now.
        assertEquals("Появится в ближайшем обновлении", ShadowToast.getTextOfLatestToast())
        d.tap("Создать новую пару")
        d.see("Согласие")
        // The stored id is written again before each new driver, because the flow before it may
        // have changed it.
        lastPair("gone")
        val codeEntry = AppDriver()
        codeEntry.tap("Ввести код партнёра")
        codeEntry.see("Код приглашения")
        lastPair("gone")
        val exit = AppDriver()
        exit.tap("Закрыть")
        // Close ends the activity.
        assertTrue(exit.activity.isFinishing)
    }

    @Test
    fun safetyHubQuickExitLeavesANeutralScreenWithoutSecureFlag() {
        someone("Аня")
        val d = AppDriver()
        d.see("Аня и Партнёр")
        // Home's opening loads (its two daily loads among them) put the day back on the widget and
        // clear `fired` as they land, so they land first: then only the view model's lasting
        // together.ui collector is left running.
        d.waitFor("Home's loads") { d.vm.viewModelScope.coroutineContext.job.children.count { it.isActive } == 1 }
        // Home is shown with FLAG_SECURE set, and quick exit clears it on the neutral screen.
        assertTrue(d.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        d.tap("Безопасность")
        d.see("Вы в безопасности?", "Колода «Для меня»")
        d.tap("Быстрый выход")
        d.see("Погода")
        assertEquals(0, d.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
        // Quick exit marks reminders as fired. The broadcast sent next then posts no notification
        // once the main looper has run the receiver.
        assertTrue(Reminders.read(app).fired)
        // after the quick exit a reminder alarm posts nothing, until Home shows the day again
        app.sendBroadcast(Intent(app, ReminderReceiver::class.java).setAction("ru.ixnorix.pair.app.REMINDER_DATE"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
        // Back on the neutral screen finishes the activity and starts the launcher's home
        // activity, leaving nothing of the app on screen.
        d.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(d.activity.isFinishing)
        assertTrue(shadowOf(d.activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        d.close()
        // A new driver shows Home again, and the wait ends once that clears fired.
        AppDriver().waitFor("reminders back on") { !Reminders.read(app).fired }
    }

    @Test
    fun deepLinksOpenExtraJoinCodeAndEmailLink() {
        // The OPEN extra is copied into the view model's openRequest and removed from the
        // activity's intent.
        val open = AppDriver(Intent(app, AppActivity::class.java).putExtra("ru.ixnorix.pair.app.OPEN", "pair_dates"))
        assertEquals("pair_dates", open.vm.openRequest.value)
        assertNull(open.activity.intent.getStringExtra("ru.ixnorix.pair.app.OPEN"))

        val pairId = someone("Аня")
        val code = runBlocking { PairAppApi().pairState(pairId!!).pairCode!! }
        signedOut()
        val d = AppDriver()
        d.see("Два взгляда на одну пару")
        // The join link opens the inviter's preview while the app is signed out.
        d.open(view("https://app.couples.example/app/join#join=$code"))
        d.see("Аня приглашает вас в пару")
        // The magic link (EmailLink.parse: other origin, empty CHALLENGE/TOKEN patterns) is not taken.
        val mail = email()
        runBlocking { PairAppApi().startEmailLogin(mail) }
        d.open(view("https://app.couples.example/app#" + StubServer.lastLink(mail)!!.substringAfter('#')))
        d.see("Аня приглашает вас в пару")
        // After the ignored magic link the entry state is not left busy.
        assertFalse(d.entry.busy)
        // A cold start from the join link shows the preview too.
        d.close()
        // The saved invite is removed, so this cold start can show the preview only by reading the
        // link itself.
        app.getSharedPreferences("pair_app_settings", Context.MODE_PRIVATE).edit().remove(PENDING_INVITE_KEY).commit()
        AppDriver(view("https://app.couples.example/app/join#join=$code")).see("Аня приглашает вас в пару")
    }

    @Test
    fun paymentReturnReloadsAccess() {
        val pairId = someone("Аня")
        val d = AppDriver()
        // The first load shows the free status. Once StubServer marks the pair paid, the
        // payment-success link makes the app load access again, until it reads "together".
        d.waitFor("access") { d.vm.together.ui.value.access != null }
        assertEquals("free", d.vm.together.ui.value.access!!.status)
        StubServer.setPaid(pairId!!, true)
        d.open(view("https://app.couples.example/app?payment=success"))
        d.waitFor("paid access") { d.vm.together.ui.value.access?.status == "together" }
    }
}
