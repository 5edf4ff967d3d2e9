/*
 * Stores one JSON-encoded WidgetState in private shared preferences and turns it into RemoteViews
 * for three widget providers. Every write or clear ends with refresh, which re-arms a midnight
 * alarm in GMT+3 and sends an update broadcast to each provider that has placed widgets. daysViews
 * and questionViews read the stored state, force it to personal when Reminders or the hidden flag
 * say so, and then choose captions, ring icons and click targets. rings draws the two
 * answer-status icons in the order given by answerStatusOrder.
 */
package ru.ixnorix.pair.app

import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.Triple
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ru.ixnorix.pair.R
import ru.ixnorix.pair.app.ui.StatusPerson
import ru.ixnorix.pair.app.ui.answerStatusOrder

/** Stored state and rendering for the home-screen widgets. */
object Widgets {
    /**
     * Intent extra that tells AppActivity which screen to open: "today", "pair_dates" or
     * "question".
     */
    const val EXTRA_OPEN = "ru.ixnorix.pair.app.OPEN"
    private const val PREFS = "pair_widgets"
    private const val KEY = "state"
    /**
     * Unknown keys are ignored, so stored JSON with extra fields still decodes.
     */
    private val json = Json { ignoreUnknownKeys = true }

    fun read(context: Context): WidgetState {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
        // A missing key and an undecodable value both give a default WidgetState, so damaged data
        // resets the state instead of throwing.
        return raw?.let { runCatching { json.decodeFromString<WidgetState>(it) }.getOrNull() }
            ?: WidgetState()
    }

    /**
     * The change function receives the currently stored state. apply() updates the in-memory
     * preferences at once, so the refresh that follows already reads the new value.
     */
    fun write(context: Context, change: (WidgetState) -> WidgetState) {
        val next = change(read(context))
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY, json.encodeToString(next)).apply()
        refresh(context)
    }

    /**
     * Removes every key in this preferences file, so the next read returns the default state.
     */
    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
        refresh(context)
    }

    /** Re-arms the midnight alarm and asks every placed widget to redraw. */
    fun refresh(context: Context) {
        // Runs on every refresh. scheduleMidnight cancels the old alarm and only sets a new one
        // while some widget is placed.
        scheduleMidnight(context)
        val manager = AppWidgetManager.getInstance(context) ?: return
        listOf(
            DaysWidgetProvider::class.java,
            DaysSmallWidgetProvider::class.java,
            QuestionWidgetProvider::class.java,
        ).forEach { provider ->
            val ids = manager.getAppWidgetIds(ComponentName(context, provider))
            // Providers with no placed widgets get no broadcast.
            if (ids.isNotEmpty()) {
                context.sendBroadcast(
                    Intent(context, provider)
                        .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                )
            }
        }
    }

    /**
     * Each caller passes its own request code (11, 12, 13). PendingIntents that differ only in
     * extras would otherwise match, and FLAG_UPDATE_CURRENT would overwrite one target with
     * another.
     */
    fun open(context: Context, target: String, code: Int): PendingIntent =
        PendingIntent.getActivity(
            context, code,
            Intent(context, AppActivity::class.java)
                .putExtra(EXTRA_OPEN, target)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

    private fun hasPair(context: Context) = Reminders.hasPair(context)

    fun rings(context: Context, views: RemoteViews, s: WidgetState) {
        // This is false when meGender is null, even if both genders are null.
        val sameGender = s.meGender != null && s.meGender == s.partnerGender
        val people = listOf(
            StatusPerson("Вы", s.meGender, true, s.meAnswered),
            StatusPerson("Партнёр", s.partnerGender, false, s.partnerAnswered),
        )
        // The order decides which person goes on ring_first. zip stops at the shorter list, so at
        // most two rings are set.
        val ordered = answerStatusOrder(people)
        listOf(R.id.ring_first, R.id.ring_second).zip(ordered).forEach { (id, person) ->
            // With both partners of the same gender, the partner's ring is dashed.
            val dashed = sameGender && !person.isMe
            // Branch order matters. An unanswered person always gets the wait icon whatever their
            // gender, and an unknown gender falls back to the self or partner check icon.
            val drawable = when {
                !person.answered -> R.drawable.widget_wait
                person.gender == "male" -> if (dashed) R.drawable.widget_check_male_dashed else R.drawable.widget_check_male
                person.gender == "female" -> if (dashed) R.drawable.widget_check_female_dashed else R.drawable.widget_check_female
                person.isMe -> R.drawable.widget_check_self
                else -> R.drawable.widget_check_partner
            }
            views.setImageViewResource(id, drawable)
            // Produces a spoken label such as "Вы: ответ готов".
            views.setContentDescription(
                id,
                "${person.label}: " + if (person.answered) "ответ готов" else "ещё нет ответа",
            )
        }
    }

    /**
     * Uses the GMT+3 calendar day whatever the device zone, so 22:30 UTC already formats as the
     * next day. Locale.US keeps the digits ASCII.
     */
    fun pairToday(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("GMT+03:00") }
            .format(Date())

    /** Replaces the alarm that redraws widgets just after midnight (GMT+3)
     *  while any widget is placed. */
    fun scheduleMidnight(context: Context) {
        // Without an AlarmManager, nothing is cancelled or scheduled.
        val alarm = context.getSystemService(AlarmManager::class.java) ?: return
        // The fixed request code, component and action rebuild a matching PendingIntent on every
        // call, so cancel removes the alarm set earlier.
        val intent = PendingIntent.getBroadcast(
            context,
            "widget-midnight".hashCode(),
            Intent(context, ReminderReceiver::class.java)
                .setAction("ru.ixnorix.pair.app.WIDGETS_MIDNIGHT"),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        alarm.cancel(intent)
        if (!any(context)) return
        // Example: at 15:00 GMT+3 on day D, adding a day and setting 00:01:00 gives 00:01 on D+1.
        val next = Calendar.getInstance(TimeZone.getTimeZone("GMT+03:00"))
        next.add(Calendar.DAY_OF_YEAR, 1)
        next.set(Calendar.HOUR_OF_DAY, 0)
        next.set(Calendar.MINUTE, 1)
        next.set(Calendar.SECOND, 0)
        // RTC does not wake the device, so the alarm is delivered when the device is next awake.
        alarm.set(AlarmManager.RTC, next.timeInMillis, intent)
    }

    /**
     * Returns true when at least one of the three providers has a placed widget id.
     */
    fun any(context: Context): Boolean {
        val manager = AppWidgetManager.getInstance(context) ?: return false
        return listOf(
            DaysWidgetProvider::class.java,
            DaysSmallWidgetProvider::class.java,
            QuestionWidgetProvider::class.java,
        ).any { manager.getAppWidgetIds(ComponentName(context, it)).isNotEmpty() }
    }

    private fun state(context: Context): WidgetState {
        val base = read(context)
        // The personal flag is forced on if it is stored, if hidden is set or if
        // Reminders.personal says so. Every view then treats the widget as personal.
        return base.copy(personal = base.personal || base.hidden || Reminders.personal(context))
    }

    fun daysViews(context: Context, small: Boolean): RemoteViews {
        val s = state(context)
        val views = RemoteViews(
            context.packageName,
            if (small) R.layout.widget_days_small else R.layout.widget_days,
        )
        val now = Calendar.getInstance()
        // days is null when there is no pair, when the state is personal or when daysTogether
        // returns null.
        val days = if (hasPair(context) && !s.personal) WidgetRules.daysTogether(s, now) else null
        val openTarget = if (hasPair(context) && !s.personal) "pair_dates" else "today"
        // With a pair but no date, the caption asks for a date and the "Указать" button shows.
        // Otherwise, only the open-the-app caption appears.
        if (days == null) {
            views.setViewVisibility(R.id.days_number, View.GONE)
            views.setTextViewText(
                R.id.days_caption,
                if (hasPair(context) && !s.personal) "Добавьте дату" else "Откройте «Пару»",
            )
            if (!small) {
                views.setViewVisibility(R.id.days_streak, View.GONE)
                views.setViewVisibility(
                    R.id.days_button,
                    if (hasPair(context) && !s.personal) View.VISIBLE else View.GONE,
                )
                views.setTextViewText(R.id.days_button, "Указать")
            }
            // The target is pair_dates when a date is missing and today in the personal case. Both
            // use request code 11.
            views.setOnClickPendingIntent(R.id.widget_root, open(context, openTarget, 11))
            return views
        }
        views.setViewVisibility(R.id.days_number, View.VISIBLE)
        views.setTextViewText(R.id.days_number, days.toString())
        val word = RuPlural.of(days, "день", "дня", "дней")
        // Zero days counts as the first day, so the number just set is overwritten with "1".
        if (days == 0) {
            views.setTextViewText(R.id.days_number, "1")
            views.setTextViewText(R.id.days_caption, "Первый день вместе")
            if (!small) {
                views.setViewVisibility(R.id.days_button, View.GONE)
                views.setViewVisibility(R.id.days_streak, View.GONE)
            }
            views.setOnClickPendingIntent(R.id.widget_root, open(context, "today", 12))
            return views
        }
        if (small) {
            views.setTextViewText(R.id.days_caption, "$word вместе")
        } else {
            // The milestone text from nextMilestone is added after a middle dot. With no
            // milestone, only the word plus "вместе" remains.
            val caption = WidgetRules.nextMilestone(s, now)?.let { "$word вместе · $it" } ?: "$word вместе"
            views.setTextViewText(R.id.days_caption, caption)
            views.setViewVisibility(R.id.days_button, View.GONE)
            // The streak row needs both a joined partner and a positive questionDays.
            val showQuestions = s.partnerJoined && s.questionDays > 0
            views.setViewVisibility(R.id.days_streak, if (showQuestions) View.VISIBLE else View.GONE)
            if (showQuestions) {
                rings(context, views, s)
                views.setTextViewText(
                    R.id.days_streak_text,
                    "${s.questionDays} ${RuPlural.of(s.questionDays, "день", "дня", "дней")} вопросов вдвоём",
                )
            }
        }
        // Both the small layout and the full layout open today with request code 12, the same as
        // the first-day branch.
        views.setOnClickPendingIntent(R.id.widget_root, open(context, "today", 12))
        return views
    }

    fun questionViews(context: Context): RemoteViews {
        val s = state(context)
        val views = RemoteViews(context.packageName, R.layout.widget_question)
        // Without a pair the state is always PERSONAL, whatever is stored.
        val state = if (hasPair(context)) WidgetRules.question(s, pairToday()) else QuestionWidget.PERSONAL
        val now = Calendar.getInstance(TimeZone.getTimeZone("GMT+03:00"))
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so index 0 of WEEKDAYS_SHORT is Sunday's entry.
        val weekday = DateRules.WEEKDAYS_SHORT[now.get(Calendar.DAY_OF_WEEK) - 1]
        // Calendar.MONTH is zero-based, so 1 is added to pass months 1–12.
        val date = DateRules.dayMonth(now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.MONTH) + 1)
        val label = "Вопрос дня · $weekday, $date"
        views.setTextViewText(R.id.question_label, if (state == QuestionWidget.PERSONAL) "Пара" else label)
        // Rings are shown only for states that have someone's answer status.
        val hasStatus = state == QuestionWidget.NEW || state == QuestionWidget.WAITING || state == QuestionWidget.OPEN
        views.setViewVisibility(R.id.ring_first, if (hasStatus) View.VISIBLE else View.GONE)
        views.setViewVisibility(R.id.ring_second, if (hasStatus) View.VISIBLE else View.GONE)
        if (hasStatus) rings(context, views, s)
        val fallback = "Новый вопрос - ответьте"
        // Each Triple holds a title, an optional note and an optional button label. A null note or
        // label hides that view below.
        val (title, note, button) = when (state) {
            QuestionWidget.NEW -> Triple(s.question ?: fallback, null, "Ответить")
            QuestionWidget.WAITING -> {
                // A saved answer reads differently depending on whether the partner has joined
                // yet.
                if (s.partnerJoined) Triple("Ждём партнёра", "Откройте, когда партнёр ответит", null)
                else Triple("Ответ сохранён", "Партнёр увидит его, когда присоединится", null)
            }
            QuestionWidget.OPEN -> Triple("Партнёр ответил - откройте", null, "Открыть")
            QuestionWidget.NEW_DAY -> Triple(fallback, null, "Открыть")
            QuestionWidget.PERSONAL -> Triple("Откройте «Пару»", null, null)
        }
        views.setTextViewText(R.id.question_title, title)
        views.setViewVisibility(R.id.question_note, if (note != null) View.VISIBLE else View.GONE)
        note?.let { views.setTextViewText(R.id.question_note, it) }
        views.setViewVisibility(R.id.question_button, if (button != null) View.VISIBLE else View.GONE)
        button?.let { views.setTextViewText(R.id.question_button, it) }
        // PERSONAL opens today and the other states open question, all with request code 13.
        views.setOnClickPendingIntent(
            R.id.widget_root,
            open(context, if (state == QuestionWidget.PERSONAL) "today" else "question", 13),
        )
        return views
    }
}
