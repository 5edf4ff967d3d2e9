/*
 * Routes alarm and system broadcasts by intent action. Most branches post a fixed notification
 * when the app is not in personal mode and a pair exists. The check branch fetches today's daily
 * data on an IO coroutine, rewrites the widget state and may announce a partner's answer or unseen
 * thoughts. Reminders holds the settings and per-day marks, Widgets owns the widget state, and
 * ReminderRules decides quiet hours. Alarms are rescheduled after the daily alarm and after boot,
 * clock, timezone or package changes.
 */
package ru.ixnorix.pair.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi

/**
 * Единый приёмник alarm-событий: ежедневное напоминание,
 * проверка ответа партнёра ("Партнёр ответил"),
 * перезапланирование после загрузки/смены времени.
 */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Settings are read once before dispatch. The check branch's coroutine keeps using this
        // snapshot even if the settings change while the request is in flight.
        val s = Reminders.read(context)
        // After a quick exit (fired) nothing is posted, as in personal mode.
        val personal = Reminders.personal(context) || s.fired
        // A broadcast without an action is ignored, and an unmatched action falls through with no
        // effect.
        when (intent.action ?: return) {
            "ru.ixnorix.pair.app.WIDGETS_MIDNIGHT" -> {
                // На границе суток пересобираем состояние виджетов.
                Widgets.refresh(context)
                return
            }
            "ru.ixnorix.pair.app.REMINDER_PAIR_DATE" -> {
                if (!personal && Reminders.hasPair(context)) {
                    Reminders.notify(context, 4,
                        "Через неделю - важная дата пары",
                        "Идея свидания и вопросы к дате - в «Паре».")
                }
                return
            }
            "ru.ixnorix.pair.app.REMINDER_DATE" -> {
                if (!personal && Reminders.hasPair(context)) {
                    Reminders.notify(context, 3,
                        "Завтра свидание",
                        "Загляните в «Пару», чтобы ничего не забыть.")
                }
                return
            }
            "ru.ixnorix.pair.app.REMINDER_CHECK" -> {
                // Personal mode skips the network check entirely. Without a stored pair id there
                // is nothing to query.
                if (personal) return
                val prefs = context.getSharedPreferences("pair_app_settings", Context.MODE_PRIVATE)
                val pairId = prefs.getString("last_pair_id", null) ?: return
                // goAsync keeps the broadcast alive after onReceive returns. The finish call in
                // the finally block runs on every path, including errors, to release it.
                val pending = goAsync()
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        // Widget state is rewritten from the server reply before any notification
                        // decision. So widgets update even during quiet hours or when
                        // notifications are switched off.
                        val today = PairAppApi().dailyToday(pairId)
                        Widgets.write(context) { it.copy(
                            day = today.day,
                            question = today.question.text,
                            meAnswered = today.me.answered,
                            partnerAnswered = today.partner?.answered == true,
                        ) }
                        // «Партнёр ответил» - только когда партнёр УЖЕ ответил,
                        // а пользователь ещё нет.
                        if (s.partnerAnswered &&
                            !ReminderRules.quiet(ReminderRules.nowMinute(), s) &&
                            !Reminders.markedToday(context, "partner_notified")) {
                            // This is gated by the setting, quiet hours and the day mark. The mark
                            // is set only when a notice is actually posted, so a later check the
                            // same day can still fire once the partner answers.
                            val partner = today.partner
                            if (partner?.answered == true && !today.me.answered) {
                                Reminders.notify(context, 2,
                                    "Партнёр ответил",
                                    "Ваша очередь - ответ откроется, когда ответите вы.")
                                Reminders.markToday(context, "partner_notified")
                            }
                        }
                        // «Партнёр думает о вас»: уведомление о новых непросмотренных
                        // мыслях, если они не отключены и сейчас не тихие часы.
                        val thoughts = today.thoughts
                        // The stored count is how many unseen thoughts were already announced.
                        // With 3 unseen and 2 told, a notice goes out and the count becomes 3. A
                        // fourth arrival then triggers the notice again.
                        if (thoughts != null && !thoughts.muted &&
                            thoughts.receivedUnseen > Reminders.thoughtsTold(context) &&
                            !ReminderRules.quiet(ReminderRules.nowMinute(), s)) {
                            Reminders.notify(context, 6,
                                "${Reminders.partnerName(context)} думает о вас",
                                "Без слов. Ответить тем же можно в «Паре».")
                            Reminders.setThoughtsTold(context, thoughts.receivedUnseen)
                        }
                    } catch (error: PairApiError) {
                        // Status 401, 403 or 404 clears the widgets. Any other PairApiError is
                        // also swallowed here with no further action.
                        if (error.status in setOf(401, 403, 404)) Widgets.clear(context)
                    } catch (_: Exception) {
                        // прочие ошибки - до следующей проверки
                    } finally {
                        pending.finish()
                    }
                }
                return
            }
            "ru.ixnorix.pair.app.REMINDER_DAILY" -> {
                // Пересобрать виджеты.
                Widgets.refresh(context)
                // During quiet hours the daily notice is deferred instead of marked, so it can be
                // retried later. After a posted notice, or when the day is already marked or
                // personal mode is on, the next alarm is scheduled.
                if (!personal && !Reminders.markedToday(context, "daily_notified")) {
                    if (ReminderRules.quiet(ReminderRules.nowMinute(), s)) {
                        Reminders.deferDaily(context)
                    } else {
                        Reminders.notify(context, 1,
                            "Новый вопрос дня",
                            "Ответьте, когда будет минутка. Ответы откроются, когда ответите вдвоём.")
                        Reminders.markToday(context, "daily_notified")
                        Reminders.schedule(context)
                    }
                } else {
                    Reminders.schedule(context)
                }
            }
            "ru.ixnorix.pair.app.REMINDER_INVITE" -> {
                // The invite reminder requires non-personal mode, a pair, and a partner who has
                // not joined yet.
                if (!personal && Reminders.hasPair(context) &&
                    !Reminders.partnerJoined(context)) {
                    Reminders.notify(context, 5,
                        "Напомните партнёру о приглашении",
                        "Код и ссылка - в «Паре», в Профиле.")
                }
            }
            // After boot, a clock or timezone change, or an app update, alarms are rescheduled and
            // widgets rebuilt.
            Intent.ACTION_BOOT_COMPLETED,
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED,
            Intent.ACTION_MY_PACKAGE_REPLACED -> Reminders.schedule(context).also { Widgets.refresh(context) }
        }
    }
}
