/*
 * Drives each overlay Home opens through AppDriver on a new StubPair, and checks the result in
 * three places. These are the view model's state, the stub server read through the pair's client,
 * and Android side effects such as toasts, the clipboard, picker dialogs and started intents.
 * Overlays are drawn above the tabs, so top takes the last matching clickable node, while
 * AppDriver's tap takes the first. Data a test needs is seeded through StubPair or StubServer
 * before Home opens. After each test, close ends the activity so the next test's frames still run.
 */
package ru.ixnorix.pair.app

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.provider.CalendarContract
import android.provider.Settings
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import kotlinx.serialization.json.JsonElement
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import ru.ixnorix.pair.app.net.DateAnswerRequest
import ru.ixnorix.pair.app.net.DateInviteRequest
import ru.ixnorix.pair.app.net.DetailedSubmitRequest
import ru.ixnorix.pair.app.net.DraftSaveRequest
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.QuizAnswer
import ru.ixnorix.pair.app.ui.DurakRules
import ru.ixnorix.pair.stubs.StubServer

/** The overlays Home shows, each one driven through AppActivity on a pair of the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class OverlaysTest {
    /**
     * The view model the activity itself uses, so the assertions read the state the screen is
     * drawn from.
     */
    private val AppDriver.model get() = ViewModelProvider(activity)[AppViewModel::class.java]

    /** Taps the topmost (last drawn) clickable node with this label: an overlay above the tabs. */
    private fun AppDriver.top(label: String, first: Boolean = false, back: Int = 0) {
        var found: SemanticsNode? = null
        waitFor("«$label» to tap") {
            // Every clickable node with this label, in tree order, where later nodes are drawn
            // above earlier ones.
            val hits = all(root().semanticsOwner.rootSemanticsNode).filter { n -> n.config.getOrNull(SemanticsActions.OnClick) != null && label in labels(n) }
            // back counts from the end. With back = 1 the second-to-last match is used, for a
            // label that an overlay shows more than once.
            found = if (first) hits.firstOrNull() else hits.getOrNull(hits.size - 1 - back)
            found != null
        }
        found!!.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** Drags the card showing [text] leftwards across most of the screen, as a finger does. */
    private fun AppDriver.swipeLeft(text: String) {
        // The bounds of the first node showing the text give the height at which the finger moves.
        val b = all(root().semanticsOwner.unmergedRootSemanticsNode).first { n -> text in labels(n) }.boundsInWindow
        val view = activity.window.decorView
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, step: Int) =
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16L * step, action, view.width * (0.8f - step / 12f), b.center.y, 0))
        touch(MotionEvent.ACTION_DOWN, 0)
        // One frame runs between moves, so the drag reaches Compose as a gesture spread over time.
        for (step in 1..9) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); touch(MotionEvent.ACTION_MOVE, step) }
        touch(MotionEvent.ACTION_UP, 9)
    }

    private var driver: AppDriver? = null

    @After fun close() { driver?.close() }

    /**
     * Home counts as open once the pair title shows. partner is the name expected in it, the
     * default label while nobody has joined.
     */
    private fun home(partner: String = "Аня") = AppDriver().also { driver = it }.apply { see("Саша и $partner") }

    @Test fun questionOfTheDay() {
        val pair = StubPair()
        // Sets today's question, so the texts the test expects are known.
        StubServer.setQuestion(pair.pairId, "d1")
        pair.asPartner { answerToday(pair.pairId, JsonPrimitive("Тоже гуляли")) }
        val app = home()
        app.tap("Ответить"); app.see("Что сегодня порадовало тебя больше всего?", "Аня уже ответил(а)")
        // A draft is kept for the day: typed, closed, opened again.
        app.type("Ваш ответ", "Гуляли у реки")
        app.top("Закрыть"); app.tap("Ответить"); app.see("Ваш ответ")
        // The draft is kept both in the view model and in preferences, under a key that holds the
        // day.
        assertEquals("Гуляли у реки", app.model.daily.value.draft)
        assertEquals("Гуляли у реки", app.model.prefs.getString("daily_draft_${app.model.daily.value.day!!.day}", null))
        // After sending, the partner's answer is shown with their name.
        app.top("Ответить"); app.see("Ответ: Аня", "Тоже гуляли")
        // The reaction is checked in the view model; the note that follows is checked on the
        // server, along with the reaction.
        app.top("❤️"); app.waitFor("reaction") { app.model.daily.value.day?.me?.reaction?.reaction == "❤️" }
        app.type("Пара слов к ответу", "Спасибо!"); app.top("Отправить записку")
        app.waitFor("note") { pair.call { dailyToday(pair.pairId) }.me.reaction?.note == "Спасибо!" }
        assertEquals("❤️", pair.call { dailyToday(pair.pairId) }.me.reaction?.reaction)
        app.top("Прошлые вопросы"); app.see("Здесь появятся вопросы, на которые вы ответили.")
    }

    @Test fun offlineAnswerIsQueuedAndSentLater() {
        val pair = StubPair()
        StubServer.setQuestion(pair.pairId, "d3")
        val app = home()
        app.tap("Ответить"); app.see("Куда бы ты хотел поехать вдвоём?")
        // The view model's private api field is swapped by reflection for a client pointed at port
        // 1 on the local host. The original is put back before the resume.
        val field = AppViewModel::class.java.getDeclaredField("api").apply { isAccessible = true }
        val online = field.get(app.model)
        field.set(app.model, PairAppApi("https://127.0.0.1:1/native"))
        app.top("К морю"); app.see("Нет сети: ответ сохранён на телефоне")
        // Nothing reached the server while the other client was in place.
        assertTrue(!pair.call { dailyToday(pair.pairId) }.me.answered)
        field.set(app.model, online)
        // The refresh on resume is what sends the queued answer here.
        app.controller.pause().resume()
        app.waitFor("queued answer sent") { pair.call { dailyToday(pair.pairId) }.me.answered }
        assertEquals(JsonPrimitive("К морю"), pair.call { dailyToday(pair.pairId) }.me.answer)
        // Once the answer is sent, pending clears and the offline note leaves the screen.
        app.waitFor("offline note gone") { !app.model.daily.value.pending && !app.shows("Нет сети: ответ сохранён на телефоне") }
    }

    @Test fun thoughtAndNotificationSettings() {
        val pair = StubPair()
        val app = home()
        app.tap("Отправить «Думаю о вас»"); app.see("Без слов и без ответа — просто знак внимания.")
        app.top("Отправить «Думаю о вас»")
        // The thought is checked from the partner's side: one received and not yet seen.
        app.waitFor("thought") { pair.asPartner { dailyToday(pair.pairId) }.thoughts?.receivedUnseen == 1 }
        app.tap("Профиль"); app.tap("Уведомления"); app.see("Когда напоминать")
        app.top("Партнёр ответил")
        // This switch is stored on the phone by Reminders, so the wait reads it back from there.
        app.waitFor("setting") { !Reminders.read(app.model.getApplication()).partnerAnswered }
        app.top("Вопрос дня")
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(9, 30); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        app.see("Напомним в 9:30")
        assertEquals(570, Reminders.read(app.model.getApplication()).dailyAt)
        app.top("«Думаю о вас»")
        // Muting thoughts is checked on the server, in the thoughts part of my day.
        app.waitFor("muted") { pair.call { dailyToday(pair.pairId) }.thoughts?.muted == true }
    }

    @Test fun invite() {
        val pair = StubPair(partner = false)
        val app = home("Партнёр")
        app.tap("Пригласить"); app.see("Код приглашения", pair.code)
        app.top("Скопировать код")
        assertEquals("Скопировано", ShadowToast.getTextOfLatestToast())
        assertEquals(pair.code, app.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString())
        app.top("Поделиться приглашением")
        // Sharing starts a chooser. Its wrapped intent carries text with the join link and the
        // code.
        val chooser = shadowOf(app.activity).nextStartedActivity
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("join#join=${pair.code}"))
    }

    @Test fun catalogDeckFavouritesAndOnePhone() {
        val pair = StubPair()
        val app = home()
        app.tap("Все"); app.see("Колоды и игры")
        app.top("Лёгкие разговоры"); app.see("Какой день за последний месяц был самым хорошим?", "Карточка 1 из 5")
        app.swipeLeft("Какой день за последний месяц был самым хорошим?"); app.see("Что тебя сейчас смешит?", "Карточка 2 из 5")
        // The position is zero-based: card 2 of 5 is position 1.
        app.waitFor("position") { pair.call { deck(pair.pairId, "light") }.position == 1 }
        app.top("☆ В избранное"); app.see("★ В избранном")
        app.waitFor("favourite") { pair.call { favoriteCards(pair.pairId) }.cards.any { it.id == "light-2" } }
        app.top("Закрыть"); app.top("★ Избранное · 1")
        // The favourites list the view model loaded holds light-2 only.
        app.waitFor("favourites list") { app.model.decks.value.favorites.map { it.id } == listOf("light-2") }
        // One-phone mode opens the same deck and resumes at card 2.
        app.top("Назад"); app.tap("Один телефон"); app.see("Лёгкие разговоры", "Карточка 2 из 5")
    }

    @Test fun paywallQuoteOrderAndUnpaidStaysLocked() {
        val pair = StubPair()
        val app = home()
        app.tap("Вместе"); app.tap("«Вдвоём»"); app.see("Всё для пары — вдвоём")
        app.top("Оформить на год"); app.see("«Вдвоём» на год", "Оплатить 2 490 ₽")
        app.type("Почта для чека", "sasha@pair.test"); app.top("Принимаю условия оферты и правила возврата")
        // The order ends with the message that payment is unavailable, and the overlay is left
        // with Назад.
        app.top("Оплатить 2 490 ₽"); app.see("Оплата сейчас недоступна. Попробуйте позже.")
        app.top("Назад")
        app.tap("Сегодня"); app.tap("Все"); app.top("Глубже"); app.see("Всё для пары — вдвоём")
        // The locked deck opened the paywall instead of loading: no deck is in the view model, and
        // the status is still free.
        assertEquals(null, app.model.decks.value.deck)
        assertEquals("free", pair.call { together(pair.pairId) }.status)
    }

    /** Answers the test screen shown, item by item, with each item's first answer. */
    private fun AppDriver.answerScreen() {
        // The state is read before any tap, so the wait below can tell a new screen from this one.
        val ui = model.test.ui.value
        val items = ui.screens[ui.index].items
        items.forEachIndexed { i, item ->
            val label = V6Rules.options(item).first().label
            // Items on one screen can share a first label. back skips the matches of the later
            // items with the same label, so each item taps its own button.
            top(label, back = items.drop(i + 1).count { V6Rules.options(it).first().label == label })
        }
        // Screens that advance on their own need no button. On the others, the last screen ends
        // with Готово and the rest with Дальше.
        if (!V6Rules.autoAdvance(ui.screens[ui.index])) top(if (ui.index == ui.screens.lastIndex) "Готово" else "Дальше")
        // Done when the index changes or the stage leaves SCREEN, which also covers the last
        // screen.
        waitFor("next screen") { model.test.ui.value.let { it.index != ui.index || it.stage != TestStage.SCREEN } }
    }

    @Test fun detailedTest() {
        val pair = StubPair()
        val app = home()
        app.tap("Пройти тест"); app.see("Перед совместным шагом")
        app.top("Да"); app.see("Как вы живёте вдвоём")
        app.top("Учитывать сферу близости")
        app.waitFor("consent") { pair.call { detailedQuestionnaire(pair.pairId) }.sensitiveDomain.selfConsented }
        // The partner has not decided on the sphere yet, so the test is held at the waiting
        // screen.
        app.top("Начать"); app.see("Ждём решения партнёра")
        // Going on without the sphere lets the questions start.
        app.top("Пройти без сферы близости"); app.waitFor("questions") { app.model.test.ui.value.stage == TestStage.SCREEN }
        app.answerScreen()
        app.waitFor("autosave") { pair.call { detailedQuestionnaire(pair.pairId) }.draft?.answers?.isNotEmpty() == true }
        // Another device saves a draft meanwhile: the next autosave meets the conflict.
        val server = pair.call { detailedQuestionnaire(pair.pairId) }.draft!!
        // A new revision is saved on top of the server's, with no answers, as another device
        // would. The app's next autosave then starts from an older base.
        pair.call { saveDetailedDraft(pair.pairId, DraftSaveRequest(server.version, baseRevision = server.revision, revision = server.revision + 1, questionIndex = 0, answers = emptyMap())) }
        app.answerScreen(); app.see("Ответы изменились на другом устройстве")
        // Keeping this phone's answers settles the conflict, and Продолжить returns to the
        // questions.
        app.top("Оставить ответы с этого телефона"); app.top("Продолжить")
        app.waitFor("questions") { app.model.test.ui.value.stage == TestStage.SCREEN }
        // Screens are answered until the stage leaves SCREEN, which happens after the last one.
        while (app.model.test.ui.value.stage == TestStage.SCREEN) app.answerScreen()
        app.see("Перед отправкой"); app.top("Да"); app.see("Ваши ответы отправлены")
        assertTrue(pair.call { detailedQuestionnaire(pair.pairId) }.selfSubmitted)
    }

    @Test fun intimacyCheckKeptPrivateWithdrawsTheSphere() {
        val pair = StubPair()
        // The partner consents to the sphere first, using the consent document from the
        // questionnaire itself.
        pair.asPartner { sensitiveConsent(pair.pairId, true, detailedQuestionnaire(pair.pairId).sensitiveDomain.consentDocument) }
        val app = home()
        app.tap("Пройти тест"); app.see("Перед совместным шагом")
        app.top("Да"); app.top("Учитывать сферу близости")
        app.waitFor("consent") { pair.call { detailedQuestionnaire(pair.pairId) }.sensitiveDomain.selfConsented }
        app.top("Начать"); app.waitFor("questions") { app.model.test.ui.value.stage == TestStage.SCREEN }
        while (app.model.test.ui.value.stage == TestStage.SCREEN) app.answerScreen()
        app.top("Да"); app.see("Показывать партнёру обобщённый итог по близости?")
        // Keeping the intimacy result private also withdraws my own consent to the sphere, as the
        // last assertion checks.
        app.top("Нет, опасаюсь реакции"); app.top("Оставить результат только для себя")
        app.waitFor("sent") { pair.call { detailedQuestionnaire(pair.pairId) }.selfSubmitted }
        assertFalse(pair.call { detailedQuestionnaire(pair.pairId) }.sensitiveDomain.selfConsented)
    }

    /** Both partners send the detailed test through the client, each item with its first answer. */
    private fun StubPair.bothSubmit() {
        // Only items visible under the answers given so far are filled in, so conditional items
        // follow the earlier choices. The same block is sent as me and then as the partner.
        val send: suspend PairAppApi.() -> Unit = {
            val q = detailedQuestionnaire(pairId)
            val answers = mutableMapOf<String, JsonElement>()
            (q.schema!!.statusItems + q.schema!!.items).forEach { if (V6Rules.visible(it, answers)) answers[it.id] = V6Rules.options(it).first().value }
            submitDetailed(pairId, DetailedSubmitRequest(q.version, answers = answers))
        }
        call(send); asPartner(send)
    }

    @Test fun mapShadeAndTalk() {
        val pair = StubPair()
        pair.bothSubmit()
        // Joint sharing is paused before Home opens, so the map first shows the pause.
        pair.call { sharingPause(pair.pairId, true) }
        val app = home()
        // Each map load's answer replaces the last one shown: no load is left in flight before the resume.
        app.waitFor("quiet map load") { app.model.map.ui.value.data != null }
        app.tap("Открыть карту"); app.see("Перед совместным шагом"); app.top("Да")
        app.waitFor("map load") { !app.model.map.ui.value.loading }
        app.see("Совместные шаги на паузе"); app.top("Вернуть совместные шаги")
        app.waitFor("sharing resumed") { !pair.call { map(pair.pairId, false) }.jointSharingPaused }
        app.see("Общая карта"); app.top("Сферы"); app.top("Деньги")
        app.see("Каждый ощущает, что решение чаще остаётся за ним"); app.top("Назад")
        app.top("Только мои ответы"); app.see("Ваши ответы"); app.top("Назад"); app.see("Общая карта")
        app.top("Слова"); app.top("Делиться словами с партнёром")
        app.waitFor("words") { pair.call { map(pair.pairId, false) }.wordSharing.selfConsented }
        app.top("Главное"); app.top("Деньги"); app.see("Перед Разговором")
        app.top("Да"); app.top("Обсудить эту тему", first = true)
        // Several nodes offer this label; the first in tree order is tapped.
        app.waitFor("topic") { pair.call { talk(pair.pairId) }.selectedTopicId == "money" }
        // Pause: saved on the server, the talk closes back to the map with its pause text.
        app.top("Пауза")
        // The pause text is read from the server, and the wait needs a toast with that exact text,
        // which must not be empty.
        val talk = pair.call { talk(pair.pairId) }
        app.waitFor("pause text") { ShadowToast.getTextOfLatestToast() == talk.pauseText && talk.pauseText.isNotEmpty() }
        assertEquals("paused", pair.call { talk(pair.pairId) }.memberProgress.state)
        app.top("Деньги"); app.see("Перед Разговором")
        app.top("Да"); app.top("Обсудить эту тему", first = true)
        app.waitFor("chapter") { app.model.talk.ui.value.stage == TalkStage.CHAPTER }
        // Back: chapter → topics → the map (talk was opened from it) → Today.
        repeat(3) { app.activity.onBackPressedDispatcher.onBackPressed(); app.waitFor("back") { true } }
        // Back on Today, its tiles respond again.
        app.tap("Оттенки"); app.see("Оттенки карты")
    }

    @Test fun cardGameAndQuiz() {
        val pair = StubPair()
        val app = home()
        app.tap("Кто из нас?"); app.see("Кто первым предложит мириться?", "Карточка 1 из 3")
        app.top("Дальше"); app.see("Кто забудет ключи?")
        // The position is zero-based: the second card is position 1.
        app.waitFor("position") { pair.call { deck(pair.pairId, "who") }.position == 1 }
        app.top("Закрыть"); app.tap("Вместе"); app.tap("Квиз")
        app.waitFor("quiz") { app.model.quiz.ui.value.round != null }
        app.model.quiz.ui.value.round!!.questions.forEach { q ->
            app.see(q.text); app.top(q.options[0], first = true); app.top(q.options[0])
            app.top(if (q == app.model.quiz.ui.value.round!!.questions.last()) "Отправить ответы" else "Дальше")
        }
        app.see("Ваши ответы отправлены")
        pair.asPartner {
            val round = quiz(pair.pairId)
            // The partner's own answer is 0 everywhere, so my guesses of option 0 count as
            // guessed: 3 of 3.
            round.questions.forEach { quizAnswer(pair.pairId, round.round, it.id, QuizAnswer(self = 0, guess = 1)) }
            quizSend(pair.pairId, round.round)
        }
        app.top("Проверить"); app.see("Угадано 3 из 3")
    }

    @Test fun datesIdeaInviteAnswerConfirmedCalendar() {
        val pair = StubPair()
        val app = home()
        app.tap("Вместе"); app.tap("Идеи свиданий"); app.top("Пикник в парке"); app.see("Соберите еду и плед")
        app.top("Пригласить на свидание"); app.see("Когда встретитесь?")
        app.top("Пригласить"); app.waitFor("toast") { ShadowToast.getTextOfLatestToast() == "Приглашение отправлено." }
        assertEquals("picnic", pair.asPartner { dates(pair.pairId) }.incoming?.ideaId)
        // Two days ahead at 20:00, as a local date-time string for the partner's invite.
        val at = java.time.LocalDate.now().plusDays(2).atTime(20, 0).toString()
        pair.asPartner { dateInvite(pair.pairId, DateInviteRequest("movie", at, "Жду!")) }
        // The resume refresh loads the partner's incoming invite.
        app.controller.pause().resume()
        app.tap("Идеи свиданий"); app.top("Вас пригласили: Кино дома"); app.see("Аня зовёт вас на свидание", "«Жду!»")
        app.top("Да, иду"); app.see("Вы и Аня идёте на свидание")
        val invite = app.model.dates.ui.value.confirmedInvite!!
        assertEquals("accepted", pair.asPartner { dates(pair.pairId) }.upcoming.single().status)
        app.top("Напомнить накануне")
        // The tap switches off the reminder for this invite, read through the view model.
        app.waitFor("reminder off") { !app.model.dateReminder(invite.id) }
        app.top("Добавить в календарь")
        // Adding to the calendar starts an insert intent whose title names the date's idea.
        val event = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, event.action)
        assertEquals("Свидание: Кино дома", event.getStringExtra(CalendarContract.Events.TITLE))
    }

    @Test fun pairDatesAddRemoveRemind() {
        val pair = StubPair()
        val app = home()
        app.tap("Даты пары"); app.top("Когда вы вместе?")
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2021, 2, 5); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        app.see("05.03.2021")
        // The first date set is stored on the server with kind start.
        assertEquals(listOf("start"), pair.call { dates(pair.pairId) }.dates.map { it.kind })
        app.top("Добавить дату")
        app.type("Название", "День знакомства"); app.type("День", "12"); app.type("Месяц", "6"); app.top("Сохранить")
        app.see("День знакомства")
        app.top("День знакомства"); app.top("Удалить")
        app.waitFor("removed") { pair.call { dates(pair.pairId) }.dates.none { it.title == "День знакомства" } }
        // The overlay must finish saving before the next toggle is tapped.
        app.waitFor("saved") { !app.model.dates.ui.value.busy }
        app.top("Напоминать за неделю")
        app.waitFor("remind off") { !pair.call { dates(pair.pairId) }.remindWeek }
    }

    @Test fun weMoodWeekLibraryArticleAndPhoto() {
        val pair = StubPair()
        // An 8×8 JPEG made here, so the pair has a photo for the test to delete later.
        val jpeg = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
        pair.call { uploadPhoto(pair.pairId, jpeg) }
        val at = java.time.LocalDate.now().plusDays(2).atTime(20, 0).toString()
        val invite = pair.asPartner { dateInvite(pair.pairId, DateInviteRequest("movie", at)) }.incoming ?: pair.call { dates(pair.pairId) }.incoming!!
        pair.call { dateAnswer(pair.pairId, invite.id, DateAnswerRequest("yes")) }
        val app = home()
        app.tap("Мы"); app.see("Тёплые вечера", "Свидание: Кино дома")
        app.tap("Отметить"); app.tap("Хорошо"); app.tap("Сохранить")
        app.waitFor("mood") { pair.call { mood(pair.pairId) }.today?.state == "good" }
        app.tap("Вместе"); app.tap("Неделя благодарности"); app.see("Спасибо за мелочь")
        app.top("Готово")
        // Marking one day of the thanks week counts one day as passed.
        app.waitFor("week day") { pair.call { weeks(pair.pairId) }.weeks.first { it.id == "thanks" }.passed == 1 }
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.tap("Почитать"); app.see("1 материал о том, как говорить и слышать")
        app.top("Как слушать друг друга"); app.see("3 мин чтения", "•  Перескажите своими словами, что услышали."); app.top("Назад"); app.top("Назад")
        app.tap("Профиль"); app.tap("Фото"); app.top("Удалить фото")
        app.waitFor("photo removed") { !pair.call { onboarding(pair.pairId) }.me.hasPhoto }
    }

    /** Each game opens from the Today tab's row and closes back to it; durak deals online through the view model's GameSync. */
    @Test @Config(qualifiers = "w1600dp-h3200dp")
    fun gamesOpenFromTodayAndDurakDealsOnline() {
        val pair = StubPair()
        // Animations off, as in the system setting: the games' endless ones would keep the looper busy.
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        val app = home()
        for ((tile, shown) in listOf(
            "Кубики" to "Кубик нежности", "Крестики-нолики" to "Поле 3 на 3", "Виселица" to "Висельница", "Шашки" to "Доска шашек",
            "Эрудит" to "Слова вдвоём на одном телефоне", "Морской бой" to "Расставьте флот", "Правда или действие" to "Положите телефон между собой",
            "Сапёр" to "Одно поле на двоих", "Детектив" to "Выберите дело",
        )) {
            // The test waits for the game's text to leave before the next tile, so the next see
            // cannot match the game that is still closing.
            app.tap(tile); app.see(shown); app.top("Закрыть"); app.waitFor("$tile closed") { !app.shows(shown) }
        }
        app.tap("Дурак"); app.see("у каждого свой телефон"); app.top("Раздать карты")
        // The deal is read as the partner: in the durak state, the second hand holds six cards.
        app.waitFor("the deal on the partner's side") { pair.asPartner { game(pair.pairId, "durak") }.state?.let { DurakRules.fromJson(it).hands[1].size } == 6 }
    }
}
