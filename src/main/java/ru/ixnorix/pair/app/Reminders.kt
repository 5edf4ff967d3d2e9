/*
 * Local notifications and their alarms. Settings, personal mode, the partner's state and the day
 * marks live in this object's own preferences, so ReminderReceiver needs nothing else; whether a
 * pair is open is read from the app's "last_pair_id". Every alarm is an explicit broadcast to
 * ReminderReceiver with one of its REMINDER_* actions.
 */
package ru.ixnorix.pair.app

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.util.Calendar
import ru.ixnorix.pair.R

/** Напоминания: настройки, отметки дня, уведомления и будильники. */
object Reminders {
    private const val PREFS = "pair_reminders"
    private const val CHANNEL = "reminders"
    /**
     * One day in milliseconds, 86,400,000; used for the day-before date alarm and the invite
     * alarm.
     */
    private const val DAY = 24 * 60 * 60 * 1000L
    /**
     * Broadcast actions ReminderReceiver tells alarms apart by; the key given to pending keeps
     * alarms with one action apart.
     */
    private const val DAILY = "ru.ixnorix.pair.app.REMINDER_DAILY"
    private const val CHECK = "ru.ixnorix.pair.app.REMINDER_CHECK"
    private const val DATE = "ru.ixnorix.pair.app.REMINDER_DATE"
    private const val PAIR_DATE = "ru.ixnorix.pair.app.REMINDER_PAIR_DATE"
    private const val INVITE = "ru.ixnorix.pair.app.REMINDER_INVITE"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Each missing key falls back to the ReminderSettings default, so a fresh install reads 20:00
     * for the question and quiet hours 22:00–08:00.
     */
    fun read(context: Context): ReminderSettings {
        val p = prefs(context)
        val d = ReminderSettings()
        return ReminderSettings(
            dailyAt = p.getInt("daily_at", d.dailyAt),
            quietFrom = p.getInt("quiet_from", d.quietFrom),
            quietTo = p.getInt("quiet_to", d.quietTo),
            partnerAnswered = p.getBoolean("partner_answered", d.partnerAnswered),
            fired = p.getBoolean("fired", d.fired),
        )
    }

    /** Сохраняет настройки и переставляет будильники под новое время. */
    fun write(context: Context, s: ReminderSettings) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the read inside schedule already sees the new values.
        prefs(context).edit()
            .putInt("daily_at", s.dailyAt).putInt("quiet_from", s.quietFrom).putInt("quiet_to", s.quietTo)
            .putBoolean("partner_answered", s.partnerAnswered).putBoolean("fired", s.fired)
            .apply()
        schedule(context)
    }

    fun personal(context: Context): Boolean = prefs(context).getBoolean("personal", false)
    fun setPersonal(context: Context, on: Boolean) = prefs(context).edit().putBoolean("personal", on).apply()

    /**
     * Reads the app's own settings file, not PREFS; any stored last_pair_id counts as an open
     * pair.
     */
    fun hasPair(context: Context): Boolean =
        context.getSharedPreferences("pair_app_settings", Context.MODE_PRIVATE).getString("last_pair_id", null) != null

    fun partnerJoined(context: Context): Boolean = prefs(context).getBoolean("partner_joined", false)
    fun setPartnerJoined(context: Context, joined: Boolean) =
        prefs(context).edit().putBoolean("partner_joined", joined).apply()

    fun partnerName(context: Context): String =
        prefs(context).getString("partner_name", null)?.takeIf { it.isNotBlank() } ?: "Партнёр"
    /**
     * A null gender is stored as null, which SharedPreferences treats as removing the key.
     */
    fun setPartnerName(context: Context, name: String, gender: String?) =
        prefs(context).edit().putString("partner_name", name).putString("partner_gender", gender).apply()

    /** Отметка «уже было сегодня». */
    fun markedToday(context: Context, key: String): Boolean = prefs(context).getString(key, null) == ReminderRules.today()
    /**
     * Stores ReminderRules.today() under the key; markedToday is true only while that function
     * returns the same string.
     */
    fun markToday(context: Context, key: String) = prefs(context).edit().putString(key, ReminderRules.today()).apply()

    /** Сколько непросмотренных мыслей уже объявлено. */
    fun thoughtsTold(context: Context): Int = prefs(context).getInt("thoughts_told", 0)
    fun setThoughtsTold(context: Context, n: Int) = prefs(context).edit().putInt("thoughts_told", n).apply()

    fun notify(context: Context, id: Int, title: String, text: String) {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // Creating a channel with an existing id only updates its name, so the channel is made on
        // first use and reused afterwards.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL, "Напоминания", NotificationManager.IMPORTANCE_DEFAULT),
        )
        val notification = Notification.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(Widgets.open(context, "today", 20 + id))
            .build()
        manager.notify(id, notification)
    }

    /** Вопрос дня в ближайший разрешённый слот и периодическая проверка ответа партнёра. */
    fun schedule(context: Context) {
        val alarm = context.getSystemService(AlarmManager::class.java) ?: return
        val daily = pending(context, DAILY, "daily")
        val check = pending(context, CHECK, "check")
        // Both alarms are cancelled first, so repeated calls never leave an older time behind, and
        // without a pair they stay cancelled.
        alarm.cancel(daily)
        alarm.cancel(check)
        if (!hasPair(context)) return
        val s = read(context)
        // One-shot wake-up alarm at the next allowed minute, which ReminderRules derives from the
        // current minute and the settings.
        alarm.set(AlarmManager.RTC_WAKEUP, inMinutes(ReminderRules.minutesToDaily(ReminderRules.nowMinute(), s)), daily)
        // The partner check repeats about every 30 minutes, starting about 30 minutes from now;
        // RTC does not wake a sleeping device.
        alarm.setInexactRepeating(
            AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR,
            AlarmManager.INTERVAL_HALF_HOUR, check,
        )
    }

    /** Тихие часы: вопрос дня откладывается до их конца. */
    fun deferDaily(context: Context) {
        val alarm = context.getSystemService(AlarmManager::class.java) ?: return
        // Minutes until quiet hours end, rolled to tomorrow when not positive: quietTo 480 at
        // 23:00 (1380) gives -900 + 1440 = 540, so 08:00 next day.
        var diff = read(context).quietTo - ReminderRules.nowMinute()
        if (diff <= 0) diff += 24 * 60
        // Same action and key as schedule, so this replaces the pending daily alarm rather than
        // adding one.
        alarm.set(AlarmManager.RTC_WAKEUP, inMinutes(diff), pending(context, DAILY, "daily"))
    }

    /** За день до свидания; off снимает напоминание. */
    fun scheduleDate(context: Context, inviteId: String, atMillis: Long, on: Boolean) {
        val alarm = context.getSystemService(AlarmManager::class.java) ?: return
        // The key holds the invite id, so each invite has its own alarm and cancelling one leaves
        // the others.
        val intent = pending(context, DATE, "date-$inviteId")
        alarm.cancel(intent)
        // Set only while the day-before moment is still ahead: a date 20 hours away gets no alarm.
        if (on && atMillis - DAY > System.currentTimeMillis()) alarm.set(AlarmManager.RTC_WAKEUP, atMillis - DAY, intent)
    }

    /** Напоминания о датах пары; прошедшие моменты пропускаются. */
    fun schedulePairDates(context: Context, times: List<Long>, on: Boolean) {
        val alarm = context.getSystemService(AlarmManager::class.java) ?: return
        val p = prefs(context)
        // Alarms are keyed by index, so the count stored last time tells how many old ones,
        // pair-date-0 to count - 1, to cancel; with on false nothing is set and 0 is stored.
        repeat(p.getInt("pair_dates", 0)) { alarm.cancel(pending(context, PAIR_DATE, "pair-date-$it")) }
        val now = System.currentTimeMillis()
        val set = if (on) times else emptyList()
        // Past times are skipped but keep their index, so each key still matches its position in
        // times.
        set.forEachIndexed { i, at -> if (at > now) alarm.set(AlarmManager.RTC_WAKEUP, at, pending(context, PAIR_DATE, "pair-date-$i")) }
        p.edit().putInt("pair_dates", set.size).apply()
    }

    /** Через сутки напомнить о приглашении, если партнёр так и не присоединился. */
    fun scheduleInvite(context: Context) {
        val alarm = context.getSystemService(AlarmManager::class.java) ?: return
        // Setting the same pending intent again replaces the earlier alarm, so each call restarts
        // the 24-hour wait.
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DAY, pending(context, INVITE, "invite"))
    }

    /**
     * Truncates now to the whole minute before adding: at 19:59:42 with minutes 1 the result is
     * 20:00:00.
     */
    private fun inMinutes(minutes: Int): Long = Calendar.getInstance().apply {
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        add(Calendar.MINUTE, minutes)
    }.timeInMillis

    /**
     * Request code is the key's hash and the intent carries only the action, so equal action and
     * key yield the same PendingIntent; from Android 12 a mutability flag is required.
     */
    private fun pending(context: Context, action: String, key: String): PendingIntent =
        PendingIntent.getBroadcast(
            context, key.hashCode(),
            Intent(context, ReminderReceiver::class.java).setAction(action),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
}
