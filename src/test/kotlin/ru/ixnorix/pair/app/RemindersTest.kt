/*
 * Drives the reminder code through Robolectric shadows. Settings and schedules are written through
 * Reminders, and alarms are found by the action of their saved PendingIntent. An alarm is fired,
 * then the main looper is idled so ReminderReceiver's work runs before notification titles are
 * read. One test first builds a pair over PairAppApi against StubServer, so the periodic check has
 * partner activity to report.
 */
package ru.ixnorix.pair.app

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.webkit.CookieManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairConsentRequest
import ru.ixnorix.pair.stubs.StubServer

/** Reminders as the system delivers them: alarms fired by AlarmManager and system broadcasts reach ReminderReceiver. */
@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    private val manager = app.getSystemService(AlarmManager::class.java)!!
    private val alarms = shadowOf(manager)
    private val notes = shadowOf(app.getSystemService(NotificationManager::class.java))
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun alarm(action: String) = alarms.scheduledAlarms.firstOrNull { shadowOf(it.operation).savedIntent.action == action }
    /**
     * Idling after firing lets main-looper work posted by the receiver finish before notifications
     * or alarms are inspected.
     */
    private fun fire(action: String) = alarms.fireAlarm(alarm(action)!!).also { idle() }
    private fun titles() = notes.allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }

    @Before
    fun withPair() = app.getSharedPreferences("pair_app_settings", 0).edit().putString("last_pair_id", "p1").apply()

    @Test
    fun dailyReminderIsDeferredInQuietHoursAndPostsOutsideThem() {
        val now = ReminderRules.nowMinute()
        // With now at 600 (10:00), the quiet window is 540 to 660, so the daily reminder falls
        // inside it; % 1440 wraps the bounds past midnight.
        Reminders.write(app, ReminderSettings(dailyAt = now, quietFrom = (now + 1380) % 1440, quietTo = (now + 60) % 1440))
        fire("ru.ixnorix.pair.app.REMINDER_DAILY")
        assertEquals(emptyList<String>(), titles())
        // Nothing was posted; the daily alarm was instead re-set for the end of quiet hours, about
        // 60 minutes ahead, and the 58-minute lower bound leaves slack.
        val deferred = alarm("ru.ixnorix.pair.app.REMINDER_DAILY")!!.triggerAtTime - System.currentTimeMillis()
        assertTrue(deferred in 58 * 60_000L..60 * 60_000L)
        // Quiet hours one to two hours ahead put now outside them, so this firing must post and
        // still leave a daily alarm scheduled.
        Reminders.write(app, ReminderSettings(dailyAt = now, quietFrom = (now + 60) % 1440, quietTo = (now + 120) % 1440))
        fire("ru.ixnorix.pair.app.REMINDER_DAILY")
        assertEquals(listOf("Новый вопрос дня"), titles())
        assertTrue(alarm("ru.ixnorix.pair.app.REMINDER_DAILY") != null)
    }

    /** A pair on the stand-in server whose partner answered today and sent a thought; this device is signed in as the other. */
    @Test
    fun dateRemindersAreSetADayAheadAndCleared() {
        val day = 24 * 60 * 60 * 1000L
        val at = System.currentTimeMillis() + 3 * day
        fun times(action: String) = alarms.scheduledAlarms
            .filter { shadowOf(it.operation).savedIntent.action == "ru.ixnorix.pair.app.$action" }.map { it.triggerAtTime }
        // A date three days out gets one REMINDER_DATE alarm a day before it; the same call with
        // false removes it.
        Reminders.scheduleDate(app, "i1", at, true)
        assertEquals(listOf(at - day), times("REMINDER_DATE"))
        Reminders.scheduleDate(app, "i1", at, false)
        assertEquals(emptyList<Long>(), times("REMINDER_DATE"))

        // The first date lies two days in the past and gets no alarm, while the other two are
        // scheduled at the given times. The result is sorted because alarm order is not assumed.
        Reminders.schedulePairDates(app, listOf(at - 5 * day, at, at + day), true)
        assertEquals(listOf(at, at + day), times("REMINDER_PAIR_DATE").sorted())
        Reminders.schedulePairDates(app, emptyList(), false)
        assertEquals(emptyList<Long>(), times("REMINDER_PAIR_DATE"))
    }

    /**
     * Signs up two accounts with nanoTime-unique emails. The partner creates the pair and this
     * account joins with its code. The partner then answers today's question and sends a thought,
     * and the session returns to this account.
     */
    private fun pairWithPartnerAhead(): String = runBlocking {
        StubServer.ensureStarted()
        val api = PairAppApi()
        val (me, partner) = System.nanoTime().let { "me$it@pair.test" to "partner$it@pair.test" }
        suspend fun signIn(email: String) {
            // Dropping cookies ends the previous session, so the verify call signs in as the given
            // email.
            CookieManager.getInstance().removeAllCookies(null)
            api.verifyEmailCode(api.startEmailLogin(email).challengeId, StubServer.lastCode(email)!!)
        }
        val legal = api.catalog().legalDocuments!!
        fun consent(gender: String, code: String? = null) = PairConsentRequest(gender, "Аня", ageConfirmed = true, termsAccepted = true,
            processingAccepted = true, aiDisclosureAccepted = true, termsVersion = legal.terms!!.version!!, termsSha256 = legal.terms!!.sha256!!,
            processingVersion = legal.personalDataConsent!!.version!!, processingSha256 = legal.personalDataConsent!!.sha256!!,
            aiDisclosureVersion = legal.aiDisclosure!!.version!!, aiDisclosureSha256 = legal.aiDisclosure!!.sha256!!, pairCode = code)
        signIn(partner)
        val pair = api.createPair(consent("female"))
        signIn(me)
        api.joinPair(consent("male", pair.pairCode))
        signIn(partner)
        val spec = api.dailyToday(pair.pairId).question.answer
        // The answer follows the question's type: 3 for a scale, the first option for a choice,
        // otherwise free text.
        api.answerToday(pair.pairId, when (spec.type) { "scale" -> JsonPrimitive(3); "choice" -> JsonPrimitive(spec.options.first()); else -> JsonPrimitive("Хорошо") })
        api.sendThought(pair.pairId)
        signIn(me)
        pair.pairId
    }

    @Test
    fun checkPostsPartnerAnsweredAndThoughtsOnceAndUpdatesTheWidget() {
        val pairId = pairWithPartnerAhead()
        app.getSharedPreferences("pair_app_settings", 0).edit().putString("last_pair_id", pairId).apply()
        Reminders.write(app, ReminderSettings(quietFrom = (ReminderRules.nowMinute() + 60) % 1440, quietTo = (ReminderRules.nowMinute() + 120) % 1440))
        val receiver = shadowOf(app).registeredReceivers.first { it.broadcastReceiver is ReminderReceiver }.broadcastReceiver
        repeat(2) {
            app.getSystemService(NotificationManager::class.java)!!.cancelAll()
            fire("ru.ixnorix.pair.app.REMINDER_CHECK")
            // The receiver finishes its check asynchronously, so waiting on its pending result's
            // future, up to 15 seconds, keeps the titles from being read early.
            shadowOf(shadowOf(receiver).originalPendingResult).future.get(15, TimeUnit.SECONDS)
            idle()
            // The first check posts both partner notifications; the second, after cancelAll, posts
            // none, so each event is reported once.
            assertEquals(if (it == 0) listOf("Партнёр ответил", "Партнёр думает о вас") else emptyList(), titles())
        }
        val widget = Widgets.read(app)
        // The check also stores widget state: the pair's day, this account not answered, partner
        // answered.
        assertEquals(listOf(Widgets.pairToday(), false, true), listOf(widget.day, widget.meAnswered, widget.partnerAnswered))
    }

    @Test
    fun dateTomorrowPairDateAndInviteRemindersPost() {
        val week = System.currentTimeMillis() + 7 * AlarmManager.INTERVAL_DAY
        Reminders.scheduleDate(app, "d1", week, true)
        Reminders.schedulePairDates(app, listOf(week), true)
        Reminders.scheduleInvite(app)
        listOf("DATE", "PAIR_DATE", "INVITE").forEach { fire("ru.ixnorix.pair.app.REMINDER_$it") }
        assertEquals(listOf("Завтра свидание", "Через неделю - важная дата пары", "Напомните партнёру о приглашении"), titles())
    }

    @Test
    fun bootTimeZoneAndUpdateReschedule() {
        for (action in listOf(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED, Intent.ACTION_MY_PACKAGE_REPLACED)) {
            // Cancelling every alarm first means the daily and check alarms found afterward were
            // set by this broadcast.
            alarms.scheduledAlarms.forEach { manager.cancel(it.operation!!) }
            app.sendBroadcast(Intent(action))
            idle()
            assertTrue(action, alarm("ru.ixnorix.pair.app.REMINDER_DAILY") != null && alarm("ru.ixnorix.pair.app.REMINDER_CHECK") != null)
        }
    }
}
