/*
 * Places widgets through the AppWidgetManager shadow, writes state with Widgets.write, and reads
 * back which texts the redrawn widget shows. It also checks what a tap opens and how the midnight
 * refresh re-arms. Because the @Before step unregisters the update receivers, deliverUpdates does
 * the routing: it takes each sent ACTION_APPWIDGET_UPDATE, clears the record, and calls onReceive
 * on a new instance of the provider named in the intent. shown relies on the order write, deliver,
 * read.
 */
package ru.ixnorix.pair.app

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.ixnorix.pair.R

/** The home-screen widgets as the launcher places them, redrawn from the app's writes; taps open AppActivity. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val launcher = shadowOf(AppWidgetManager.getInstance(app))
    private fun withPair() = app.getSharedPreferences("pair_app_settings", 0).edit().putString("last_pair_id", "p1").apply()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Robolectric hands an explicit broadcast to every receiver whose filter has its action
     * (robolectric#3084), so each provider would redraw the others' widgets; Android hands
     * Widgets.refresh's update to the named provider only, and so does this launcher.
     */
    @Before
    fun updatesGoToTheNamedProvider() = shadowOf(app).registeredReceivers
        .filter { it.intentFilter.hasAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE) }
        .forEach { app.unregisterReceiver(it.broadcastReceiver) }

    private fun deliverUpdates() {
        val sent = shadowOf(app).broadcastIntents.filter { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE }
        // Clearing the record keeps the next call from delivering the same updates again.
        shadowOf(app).clearBroadcastIntents()
        // Each intent needs an explicit component, and the provider is built by its no-argument
        // constructor, so only that provider redraws.
        sent.forEach { (Class.forName(it.component!!.className).getDeclaredConstructor().newInstance() as BroadcastReceiver).onReceive(app, it) }
    }

    /** The visible texts of a placed widget, after the app wrote [change]. */
    private fun shown(id: Int, change: (WidgetState) -> WidgetState = { it }): List<String> {
        Widgets.write(app, change)
        deliverUpdates()
        val root = launcher.getViewFor(id)!!
        // Only views whose whole parent chain is visible count. The non-text ring_first is
        // reported as ring, so expected lists follow this id order.
        return listOf(R.id.question_label, R.id.question_title, R.id.question_note, R.id.question_button,
            R.id.days_number, R.id.days_caption, R.id.days_button, R.id.days_streak_text, R.id.ring_first)
            .mapNotNull { root.findViewById<View>(it) }
            .filter { v -> generateSequence(v) { it.parent as? View }.all { it.visibility == View.VISIBLE } }
            .map { (it as? TextView)?.text?.toString() ?: "ring" }
    }

    /** Taps the widget and starts what the tap opens, as Android would; returns what AppActivity handed on. */
    private fun tap(id: Int): String? {
        launcher.getViewFor(id)!!.findViewById<View>(R.id.widget_root)!!.performClick()
        // The click must start AppActivity, which is then created with that intent; its view
        // model's openRequest is returned.
        val intent: Intent = shadowOf(app).nextStartedActivity
        assertEquals(AppActivity::class.java.name, intent.component?.className)
        val activity = AppDriver(intent).activity
        return ViewModelProvider(activity)[AppViewModel::class.java].openRequest.value
    }

    @Test
    fun questionWidgetShowsEachStateAndATapOpensTheQuestion() {
        withPair()
        val id = launcher.createWidget(QuestionWidgetProvider::class.java, R.layout.widget_question)
        val label = shown(id).first()
        assertTrue(label, label.startsWith("Вопрос дня · "))
        // Each change is applied to the stored state, so later steps keep the day, question and
        // partnerJoined set earlier and flip one flag. A day of 2020-01-01 is not today, so a new
        // question is asked for.
        assertEquals(listOf(label, "Новый вопрос - ответьте", "Открыть"), shown(id) { it.copy(day = "2020-01-01") })
        val today = Widgets.pairToday()
        assertEquals(listOf(label, "Как прошёл день?", "Ответить", "ring"),
            shown(id) { it.copy(day = today, question = "Как прошёл день?", partnerJoined = true) })
        assertEquals(listOf(label, "Ждём партнёра", "Откройте, когда партнёр ответит", "ring"),
            shown(id) { it.copy(meAnswered = true) })
        assertEquals(listOf(label, "Партнёр ответил - откройте", "Открыть", "ring"), shown(id) { it.copy(partnerAnswered = true) })
        assertEquals("question", tap(id))
        // With personal set, only the app label and an open prompt show, and a tap asks for today
        // rather than the question.
        assertEquals(listOf("Пара", "Откройте «Пару»"), shown(id) { it.copy(personal = true) })
        assertEquals("today", tap(id))
    }

    @Test
    fun daysWidgetsShowDaysTogetherAndTheNextMilestoneOrAskForTheDate() {
        withPair()
        val full = launcher.createWidget(DaysWidgetProvider::class.java, R.layout.widget_days)
        val small = launcher.createWidget(DaysSmallWidgetProvider::class.java, R.layout.widget_days_small)
        assertEquals(listOf("Добавьте дату", "Указать"), shown(full))
        assertEquals(listOf("Добавьте дату"), shown(small))
        // Without a start date a tap opens pair_dates; once dated, the small widget's tap opens
        // today.
        assertEquals("pair_dates", tap(full))
        // With a start 98 days ago, the full widget shows 98 and the 100-day milestone 100 - 98 =
        // 2 days away, while the small one shows only the count.
        val start = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -98) }
        val dated: (WidgetState) -> WidgetState = {
            it.copy(startYear = start[Calendar.YEAR], startMonth = start[Calendar.MONTH] + 1, startDay = start[Calendar.DAY_OF_MONTH],
                partnerJoined = true, questionDays = 5, meAnswered = true)
        }
        assertEquals(listOf("98", "дней вместе · 100 дней через 2 дня", "5 дней вопросов вдвоём", "ring"), shown(full, dated))
        assertEquals(listOf("98", "дней вместе"), shown(small))
        assertEquals("today", tap(small))
    }

    @Test
    fun midnightRefreshReArmsItself() {
        launcher.createWidget(DaysSmallWidgetProvider::class.java, R.layout.widget_days_small)
        Widgets.refresh(app)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Exactly one alarm exists before and after firing, so the refresh replaces its alarm
        // rather than adding one.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        idle()
        // Read in GMT+03:00, the new trigger must fall at 00:01 and within the next 25 hours.
        val next = Calendar.getInstance(TimeZone.getTimeZone("GMT+03:00")).apply { timeInMillis = alarms.scheduledAlarms.single().triggerAtTime }
        assertEquals(listOf(0, 1), listOf(next[Calendar.HOUR_OF_DAY], next[Calendar.MINUTE]))
        assertTrue(next.timeInMillis - System.currentTimeMillis() in 1..25 * 3_600_000L)
    }
}
