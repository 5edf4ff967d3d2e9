package ru.ixnorix.pair.app

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Reminders as the system delivers them: alarms fired by AlarmManager and system broadcasts reach ReminderReceiver. */
@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    private val manager = app.getSystemService(AlarmManager::class.java)!!
    private val alarms = shadowOf(manager)
    private val notes = shadowOf(app.getSystemService(NotificationManager::class.java))
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun alarm(action: String) = alarms.scheduledAlarms.firstOrNull { shadowOf(it.operation).savedIntent.action == action }
    private fun fire(action: String) = alarms.fireAlarm(alarm(action)!!).also { idle() }
    private fun titles() = notes.allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }

    @Before
    fun withPair() = app.getSharedPreferences("pair_app_settings", 0).edit().putString("last_pair_id", "p1").apply()

    @Test
    fun dailyReminderIsDeferredInQuietHoursAndPostsOutsideThem() {
        val now = ReminderRules.nowMinute()
        Reminders.write(app, ReminderSettings(dailyAt = now, quietFrom = (now + 1380) % 1440, quietTo = (now + 60) % 1440))
        fire("ru.ixnorix.pair.app.REMINDER_DAILY")
        assertEquals(emptyList<String>(), titles())
        val deferred = alarm("ru.ixnorix.pair.app.REMINDER_DAILY")!!.triggerAtTime - System.currentTimeMillis()
        assertTrue(deferred in 58 * 60_000L..60 * 60_000L)
        Reminders.write(app, ReminderSettings(dailyAt = now, quietFrom = (now + 60) % 1440, quietTo = (now + 120) % 1440))
        fire("ru.ixnorix.pair.app.REMINDER_DAILY")
        assertEquals(listOf("Новый вопрос дня"), titles())
        assertTrue(alarm("ru.ixnorix.pair.app.REMINDER_DAILY") != null)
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
            alarms.scheduledAlarms.forEach { manager.cancel(it.operation!!) }
            app.sendBroadcast(Intent(action))
            idle()
            assertTrue(action, alarm("ru.ixnorix.pair.app.REMINDER_DAILY") != null && alarm("ru.ixnorix.pair.app.REMINDER_CHECK") != null)
        }
    }
}
