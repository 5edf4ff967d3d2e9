/*
 * Runs AppViewModel under Robolectric against the stub server, with all cookies removed before
 * each test. await polls a reading for up to 20 s, idling the main looper between short sleeps,
 * and then asserts the condition on one last read. screen and entry narrow it to the view model's
 * screen flow, and signUp chains them along the whole path from onboarding through consent,
 * profile and setup to Home. The tests then check a second start with the stored session, and how
 * an answer queued on the phone is sent or dropped.
 */
package ru.ixnorix.pair.app

import android.app.Application
import android.content.Context
import android.os.Looper
import android.webkit.CookieManager
import androidx.test.core.app.ApplicationProvider
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.ixnorix.pair.stubs.StubServer

/** The view model against the replacement server (stubs/). */
@RunWith(RobolectricTestRunner::class)
class AppViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        StubServer.ensureStarted()
        // signUp waits for onboarding first, so no earlier session cookie may be left behind.
        CookieManager.getInstance().removeAllCookies(null)
    }

    private fun <T> await(read: () -> T, until: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 20_000
        // Idling runs the work posted to the main thread, and the sleep lets the network threads
        // answer between checks.
        while (!until(read()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The final read is asserted, so a timeout fails with the last value seen in its message.
        return read().also { assertTrue("waited for $it", until(it)) }
    }

    private fun screen(vm: AppViewModel, until: (AppScreen) -> Boolean) = await({ vm.screen.value }, until)

    /**
     * Waits until the flow is on this step and no request is running, so the next call is not made
     * while the previous one is busy.
     */
    private fun entry(vm: AppViewModel, step: EntryStep) =
        (screen(vm) { it is AppScreen.Entry && it.state.step == step && !it.state.busy } as AppScreen.Entry).state

    /** Sign-up from a start without a session, through every entry step and setup, to Home. */
    private fun signUp(email: String): AppViewModel {
        val vm = AppViewModel(app)
        entry(vm, EntryStep.ONBOARDING)
        vm.entryStart()
        vm.requestCode(email)
        entry(vm, EntryStep.CODE)
        // The code is read back from the stub server for this address, instead of arriving by
        // email.
        vm.verifyCode(StubServer.lastCode(email)!!)
        entry(vm, EntryStep.CONSENT)
        vm.setPersonalDataConsent(true)
        vm.acceptConsent()
        entry(vm, EntryStep.ABOUT)
        vm.aboutDone("Аня", 1990, 5, 17)
        vm.photoDone()
        vm.finishProfile("Аня", "female")
        screen(vm) { it == AppScreen.Setup }
        // Setup moves on only through its own finish call, after which Home is expected.
        vm.setup.finish()
        screen(vm) { it is AppScreen.Home }
        return vm
    }

    @Test
    fun startWithoutSessionGoesToEntryAndASignedInAccountWithAPairOpensHome() {
        val first = signUp("anna@example.com")
        val pair = (first.screen.value as AppScreen.Home).pair.pairId
        // A later start of the app: the session and the pair are there, Home opens at once.
        val again = AppViewModel(app)
        assertEquals(pair, (screen(again) { it !is AppScreen.Starting } as AppScreen.Home).pair.pairId)
        // The pair opened is also kept in the settings preferences under last_pair_id.
        assertEquals(pair, app.getSharedPreferences("pair_app_settings", Context.MODE_PRIVATE).getString("last_pair_id", null))
    }

    @Test
    fun answerLeftOfflineIsSentOnTheNextRefreshUnlessTheServerHasOne() {
        val vm = signUp("boris@example.com")
        val day = await({ vm.daily.value.day }) { it != null }!!
        val spec = day.question.answer
        val value = when (spec.type) {
            "choice" -> JsonPrimitive(spec.options.first())
            "scale" -> JsonPrimitive(3)
            else -> JsonPrimitive("Прогулка")
        }
        val prefs = app.getSharedPreferences("pair_app_settings", Context.MODE_PRIVATE)
        // An answer queued on the phone is written by hand: the JSON text of the value, under a
        // key that holds the day.
        prefs.edit().putString("daily_pending_${day.day}", value.toString()).commit()
        vm.refreshDaily()
        // The refresh must end with my answer marked as answered. That answer must equal the
        // queued value, and the queue key must be gone.
        val sent = await({ vm.daily.value }) { it.day?.me?.answered == true && !it.loading }
        assertEquals(value, sent.day!!.me.answer)
        assertNull(prefs.getString("daily_pending_${day.day}", null))
        // The server already has today's answer: a stale queued one is dropped, not sent.
        prefs.edit().putString("daily_pending_${day.day}", JsonPrimitive("другое").toString()).commit()
        vm.refreshDaily()
        // This time the key only disappears; the answer the server already had stays unchanged, as
        // checked below.
        await({ prefs.contains("daily_pending_${day.day}") }) { !it }
        assertEquals(value, await({ vm.daily.value.day }) { it != null }!!.me.answer)
        assertFalse(vm.daily.value.offline)
    }
}
