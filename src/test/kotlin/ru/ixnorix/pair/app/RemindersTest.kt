package ru.ixnorix.pair.app

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val manager = app.getSystemService(NotificationManager::class.java)!!
    private val notifications = shadowOf(manager)

    /** Trigger times of the alarms set for one ReminderReceiver action. */
    private fun alarms(action: String) = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.action == "ru.ixnorix.pair.app.$action" }
        .map { it.triggerAtTime }

    private fun receive(action: String) = ReminderReceiver().onReceive(app, Intent("ru.ixnorix.pair.app.$action"))

    @Test
    fun dailyQuestionWaitsOutQuietHoursAndIsPostedOnceADay() {
        app.getSharedPreferences("pair_app_settings", Context.MODE_PRIVATE).edit().putString("last_pair_id", "p1").commit()
        val now = ReminderRules.nowMinute()
        // Quiet from an hour ago to an hour ahead: the notice is deferred to the quiet end.
        Reminders.write(app, ReminderSettings(quietFrom = (now + 23 * 60) % 1440, quietTo = (now + 60) % 1440))
        receive("REMINDER_DAILY")
        assertNull(notifications.getNotification(1))
        val deferred = alarms("REMINDER_DAILY").single() - System.currentTimeMillis()
        assertEquals(60.0, deferred / 60_000.0, 1.0)

        Reminders.write(app, ReminderSettings(quietFrom = (now + 120) % 1440, quietTo = (now + 180) % 1440))
        receive("REMINDER_DAILY")
        assertEquals("Новый вопрос дня", notifications.getNotification(1).extras.getString("android.title"))
        manager.cancelAll()
        receive("REMINDER_DAILY")
        assertNull(notifications.getNotification(1))
        assertEquals(1, alarms("REMINDER_DAILY").size)
    }

    @Test
    fun dateRemindersAreSetADayAheadAndCleared() {
        val day = 24 * 60 * 60 * 1000L
        val at = System.currentTimeMillis() + 3 * day
        Reminders.scheduleDate(app, "i1", at, true)
        assertEquals(listOf(at - day), alarms("REMINDER_DATE"))
        Reminders.scheduleDate(app, "i1", at, false)
        assertEquals(emptyList<Long>(), alarms("REMINDER_DATE"))

        Reminders.schedulePairDates(app, listOf(at - 5 * day, at, at + day), true)
        assertEquals(listOf(at, at + day), alarms("REMINDER_PAIR_DATE").sorted())
        Reminders.schedulePairDates(app, emptyList(), false)
        assertEquals(emptyList<Long>(), alarms("REMINDER_PAIR_DATE"))
    }
}
