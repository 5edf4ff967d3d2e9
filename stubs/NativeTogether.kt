/*
 * Stand-in (stubs/): the native API's shared pair areas, part of NativeApi: question of the day
 * (answers hidden until both answered, reactions, thoughts, archive), decks with positions and
 * favourites, two-player game state, mood, week programmes, dates (ideas, invites, pair dates) and
 * the weekly quiz. Content from content.json; "together" items open only for a paid pair.
 */
package ru.ixnorix.pair.stubs

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.temporal.ChronoUnit
import java.time.temporal.IsoFields
import java.time.temporal.TemporalAdjusters
import java.time.DayOfWeek
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import ru.ixnorix.pair.stubs.NativeApi.Member
import ru.ixnorix.pair.stubs.NativeApi.Room

/**
 * Registers pair-scoped routes whose handlers read and change in-memory Room and Member state and
 * answer with JSON built by the private helpers below. Many writes end by rebuilding the same view
 * as the matching GET (dailyDay, deckJson, game, mood, weeks, dates, quiz), so the reply already
 * holds the updated state. Schedules come from the local clock and `today`: the daily question is
 * the bank entry at epoch day mod bank size, deck rounds open one per 7 days since the room was
 * created, and the quiz round is the ISO week number mod the round count. Every error goes through
 * fail with a status, a code and a message.
 */
internal fun NativeApi.togetherRoutes(routes: Routes) = with(routes) {
    pair("GET", "daily/today") { _, m, _ -> dailyDay(m, today) }
    pair("PUT", "daily/today/answer") { c, m, _ ->
        val d = daily(m.pair, today)
        val value = c.body["value"] as? JsonPrimitive ?: fail(422, "daily_answer_invalid", "Нет ответа")
        val spec = d.question.obj("answer")!!
        val ok = when (spec.str("type")) {
            "choice" -> value.isString && value.content in spec.strings("options")
            "scale" -> value.intOrNull in 1..5
            else -> value.isString && value.content.trim().length in 1..500
        }
        if (!ok) fail(422, "daily_answer_invalid", "Такой ответ не подходит к вопросу")
        if (m.id in d.answers && m.partner?.let { it.id in d.answers } == true) fail(409, "daily_answer_locked", "Партнёр уже ответил, ответ не изменить")
        d.answers[m.id] = if (value.isString) JsonPrimitive(value.content.trim()) else value
        dailyDay(m, today)
    }
    pair("PUT", "daily/today/reaction") { c, m, _ ->
        val d = daily(m.pair, today)
        if (m.id !in d.answers || m.partner?.let { it.id in d.answers } != true) fail(409, "daily_not_revealed", "Реакция — после ответов обоих")
        val reaction = c.str("reaction")?.takeIf { it.isNotBlank() && it.length <= 16 } ?: fail(422, "reaction_invalid", "Выберите реакцию")
        j("reaction" to reaction, "note" to c.str("note")?.trim()?.takeIf { it.isNotEmpty() }?.take(200)).also { d.reactions[m.id] = it }
    }
    pair("POST", "daily/thoughts") { _, m, _ ->
        val partner = m.partner ?: fail(409, "partner_not_joined", "Партнёр ещё не присоединился")
        val sent = m.thoughtsSent[today] ?: 0
        if (sent >= 3) fail(429, "daily_thoughts_limit", "На сегодня всё: три мысли в день")
        m.thoughtsSent[today] = sent + 1
        partner.unseen++
        j("sent_today" to sent + 1, "limit" to 3)
    }
    pair("POST", "daily/thoughts/seen") { _, m, _ -> m.unseen = 0; j("ok" to true) }
    pair("PUT", "daily/settings") { c, m, _ ->
        m.muted = c.bool("thoughts_muted") ?: fail(422, "settings_invalid", "Нет настройки")
        j("ok" to true)
    }
    pair("GET", "daily/archive") { _, m, _ ->
        val start = LocalDate.parse(today)
        j("days" to (1..30).map { start.minusDays(it.toLong()).toString() }.filter { m.pair.daily[it]?.answers?.isNotEmpty() == true }.map { dailyDay(m, it) },
            "archive_days" to 30, "days_together" to daysTogether(m.pair, today))
    }

    pair("GET", "decks") { _, m, _ ->
        val decks = content.obj("decks")!!
        j("categories" to decks.list("categories").map { cat -> j("id" to cat.str("id"), "title" to cat.str("title"), "decks" to cat.list("decks").map { deckJson(m.pair, it, false) }) },
            "favorites" to m.pair.favorites.size, "games" to decks.list("games").map { deckJson(m.pair, it, false) })
    }
    pair("GET", "decks/favorites/cards") { _, m, _ ->
        j("cards" to allDecks().flatMap { deck -> deck.list("cards").filter { it.str("id") in m.pair.favorites }
            .map { j("id" to it.str("id"), "text" to it.str("text"), "deck" to deck.str("id"), "deck_title" to deck.str("title")) } })
    }
    for (method in listOf("PUT", "DELETE")) pair(method, "decks/favorites/{}") { _, m, a ->
        if (allDecks().none { d -> d.list("cards").any { it.str("id") == a[0] } }) fail(404, "card_not_found", "Карточка не найдена")
        if (method == "PUT") m.pair.favorites += a[0] else m.pair.favorites -= a[0]
        j("ok" to true)
    }
    pair("GET", "decks/{}") { _, m, a -> deckJson(m.pair, openDeck(m.pair, a[0]), true) }
    pair("PUT", "decks/{}/position") { c, m, a ->
        val deck = deckJson(m.pair, openDeck(m.pair, a[0]), true)
        m.pair.deckPositions[a[0]] = c.int("position")?.takeIf { it in 0..deck.list("cards").size } ?: fail(422, "position_invalid", "Нет такой карточки")
        j("ok" to true)
    }

    pair("GET", "games/{}") { _, m, a -> game(m, a[0]) }
    pair("PUT", "games/{}") { c, m, a ->
        val current = game(m, a[0])
        if (c.int("base_version") != current.int("version")) fail(409, "game_version_conflict", "Игра уже изменилась", mapOf("game" to current))
        val state = c.body["state"] ?: fail(422, "game_state_required", "Нет состояния игры")
        m.pair.games[a[0]] = j("version" to current.int("version")!! + 1, "state" to state, "updated_at" to Instant.now().toString())
        game(m, a[0])
    }
    pair("DELETE", "games/{}") { _, m, a ->
        m.pair.games[a[0]] = j("version" to game(m, a[0]).int("version")!! + 1, "updated_at" to Instant.now().toString())
        game(m, a[0])
    }

    pair("GET", "mood") { _, m, _ -> mood(m) }
    pair("PUT", "mood") { c, m, _ ->
        val state = c.str("state")?.takeIf { it in listOf("easy", "good", "even", "tired", "heavy") } ?: fail(422, "mood_invalid", "Неизвестное настроение")
        m.moods[today] = state to c.str("word")?.trim()?.takeIf { it.isNotEmpty() }?.take(30)
        m.moodShare = c.bool("share") ?: false
        mood(m)
    }
    pair("DELETE", "mood") { _, m, _ -> m.moods.remove(today); mood(m) }
    pair("PUT", "mood/share") { c, m, _ -> m.moodShare = c.bool("share") ?: fail(422, "share_required", "Нет настройки"); mood(m) }

    pair("GET", "weeks") { _, m, _ -> weeks(m.pair) }
    pair("POST", "weeks/{}/start") { _, m, a ->
        val week = week(m.pair, a[0])
        m.pair.weeks[week.str("id")!!] = mutableListOf()
        m.pair.activeWeek = week.str("id")
        weeks(m.pair)
    }
    pair("POST", "weeks/{}/mark") { c, m, a ->
        val view = weekView(m.pair, week(m.pair, a[0]))
        if (view.str("state") != "active") fail(409, "week_not_active", "Неделя не начата")
        val mark = c.str("mark")?.takeIf { it == "done" || it == "skip" } ?: fail(422, "mark_invalid", "Отметка: done или skip")
        if (view.bool("wait") == true || c.int("day") != view.int("current")) fail(409, "week_day_tomorrow", "Следующий день откроется завтра")
        m.pair.weeks[a[0]]!! += mark to today
        if (weekView(m.pair, week(m.pair, a[0])).str("state") == "done") m.pair.activeWeek = null
        weeks(m.pair)
    }

    pair("GET", "dates") { _, m, _ -> dates(m) }
    for (method in listOf("PUT", "DELETE")) pair(method, "dates/favorites/{}") { _, m, a ->
        if (content.list("ideas").none { it.str("id") == a[0] }) fail(404, "idea_not_found", "Идея не найдена")
        if (method == "PUT") m.pair.ideaFavorites += a[0] else m.pair.ideaFavorites -= a[0]
        j("ok" to true)
    }
    pair("POST", "dates/invites") { c, m, _ ->
        val idea = content.list("ideas").firstOrNull { it.str("id") == c.str("idea_id") } ?: fail(422, "date_invalid", "Идея не найдена")
        if (idea.bool("free") != true && !m.pair.paid) fail(403, "date_idea_locked", "Идея открывается с «Вдвоём»")
        if (m.partner == null) fail(409, "date_partner_not_joined", "Партнёр ещё не присоединился")
        val at = dateTime(c.str("at"))
        m.pair.invites.filter { it.from === m && it.status == "sent" }.forEach { it.status = "replaced" }
        m.pair.invites += NativeApi.Invite(token(16), m, idea.str("id")!!, at, c.str("note")?.trim()?.takeIf { it.isNotEmpty() }?.take(200))
        dates(m)
    }
    pair("POST", "dates/invites/{}/answer") { c, m, a ->
        val invite = m.pair.invites.firstOrNull { it.id == a[0] && it.from !== m && it.status == "sent" }
            ?: fail(409, "date_invite_closed", "Приглашение уже неактуально")
        when (c.str("answer")) {
            "yes" -> invite.status = "accepted"
            "not_now" -> invite.status = "declined"
            "other_day" -> {
                val at = dateTime(c.str("at"))
                invite.status = "moved"
                m.pair.invites += NativeApi.Invite(token(16), m, invite.idea, at, c.str("note")?.trim()?.takeIf { it.isNotEmpty() }?.take(200))
            }
            else -> fail(422, "date_answer_invalid", "Ответ: yes, not_now или other_day")
        }
        dates(m)
    }
    pair("POST", "dates/pair-dates") { c, m, _ ->
        val day = c.int("day") ?: 0
        val month = c.int("month") ?: 0
        val year = c.int("year")
        val date = runCatching { LocalDate.of(year ?: 2000, month, day) }.getOrNull() ?: fail(422, "date_invalid", "Такой даты нет")
        if (year != null && c.str("kind") == "start" && date.isAfter(LocalDate.now())) fail(422, "date_in_future", "Эта дата ещё не наступила")
        val title = c.str("title")?.trim()?.takeIf { it.length in 1..60 } ?: fail(422, "date_invalid", "Нужно название")
        m.pair.dates += j("id" to token(16), "kind" to (c.str("kind") ?: fail(422, "date_invalid", "Нужен вид даты")), "title" to title,
            "day" to day, "month" to month, "year" to year)
        dates(m)
    }
    pair("DELETE", "dates/pair-dates/{}") { _, m, a ->
        if (!m.pair.dates.removeIf { it.str("id") == a[0] }) fail(404, "date_not_found", "Дата не найдена")
        dates(m)
    }
    pair("PUT", "dates/settings") { c, m, _ ->
        m.pair.remindWeek = c.bool("remind_week") ?: fail(422, "settings_invalid", "Нет настройки")
        dates(m)
    }

    pair("GET", "quiz") { _, m, _ -> quiz(m) }
    pair("PUT", "quiz/answers/{}") { c, m, a ->
        val round = quizRound(c.str("round"), m)
        val question = round.list("questions").firstOrNull { it.str("id") == a[0] } ?: fail(404, "quiz_question_not_found", "Вопрос не найден")
        val options = question.strings("options").indices
        val self = c.int("self")
        val guess = c.int("guess")
        if ((self != null && self !in options) || (guess != null && guess !in options)) fail(422, "quiz_answer_invalid", "Нет такого варианта")
        val mine = m.quiz.getOrPut(round.str("round")!!) { mutableMapOf() }
        val old = mine[a[0]]
        mine[a[0]] = (self ?: old?.first) to (guess ?: old?.second)
        j("ok" to true)
    }
    pair("POST", "quiz/send") { c, m, _ ->
        val round = quizRound(c.str("round"), m)
        val mine = m.quiz[round.str("round")].orEmpty()
        if (round.list("questions").any { q -> mine[q.str("id")].let { it?.first == null || it.second == null } })
            fail(422, "quiz_incomplete", "Ответьте на все вопросы")
        m.quizSent += round.str("round")!!
        quiz(m)
    }
}

private fun NativeApi.daily(room: Room, day: String): NativeApi.Daily = room.daily.getOrPut(day) {
    val bank = content.list("daily")
    if (bank.isEmpty()) fail(404, "daily_bank_empty", "Вопросы закончились")
    NativeApi.Daily(bank[(LocalDate.parse(day).toEpochDay() % bank.size).toInt()])
}

private fun daysTogether(room: Room, day: String): Long =
    ChronoUnit.DAYS.between(room.info["together_since"]?.let(LocalDate::parse) ?: LocalDate.ofInstant(room.created, java.time.ZoneId.systemDefault()), LocalDate.parse(day)) + 1

private fun NativeApi.dailyDay(m: Member, day: String): JsonObject {
    val d = daily(m.pair, day)
    val p = m.partner
    val revealed = m.id in d.answers && p != null && p.id in d.answers
    fun side(x: Member) = j("answered" to (x.id in d.answers), "answer" to d.answers[x.id]?.takeIf { x === m || revealed }, "reaction" to d.reactions[x.id])
    return j("day" to day, "question" to JsonObject(d.question + ("version" to jv(1))), "me" to side(m), "partner" to p?.let(::side),
        "revealed" to revealed, "days_together" to daysTogether(m.pair, day),
        "thoughts" to j("sent_today" to (m.thoughtsSent[day] ?: 0), "limit" to 3, "received_unseen" to m.unseen, "muted" to m.muted),
        "members" to m.pair.members.map { j("is_me" to (it === m), "gender" to it.gender) })
}

private fun NativeApi.allDecks() = content.obj("decks")!!.let { d -> d.list("categories").flatMap { it.list("decks") } + d.list("games") }

private fun NativeApi.openDeck(room: Room, id: String): JsonObject {
    val deck = allDecks().firstOrNull { it.str("id") == id } ?: fail(404, "deck_not_found", "Колода не найдена")
    if (deck.str("access") != "free" && !room.paid) fail(403, "deck_locked", "Колода открывается с «Вдвоём»")
    return deck
}

/** A deck as summary (card count) or content (cards); rounds of round_size cards open one a week. */
private fun deckJson(room: Room, deck: JsonObject, withCards: Boolean): JsonObject {
    val cards = deck.list("cards")
    val size = deck.int("round_size") ?: 0
    val rounds = if (size > 0) (cards.size + size - 1) / size else 0
    val open = if (size > 0) minOf(rounds.toLong(), 1 + ChronoUnit.DAYS.between(room.created, Instant.now()) / 7).toInt() else 0
    val shown = if (size > 0) cards.take(open * size) else cards
    return JsonObject(deck.filterKeys { it != "cards" } + j("open" to (deck.str("access") == "free" || room.paid),
        "position" to (room.deckPositions[deck.str("id")] ?: 0), "rounds" to rounds, "rounds_open" to open,
        "next_round_at" to room.created.plus(7L * open, ChronoUnit.DAYS).toString().takeIf { open < rounds },
        "cards" to if (withCards) shown.map { JsonObject(it + ("favorite" to jv(it.str("id") in room.favorites))) } else cards.size))
}

private fun game(m: Member, kind: String): JsonObject {
    if (!Regex("^[a-z_-]{1,32}$").matches(kind)) fail(404, "game_unknown", "Нет такой игры")
    val g = m.pair.games[kind]
    return j("kind" to kind, "version" to (g?.int("version") ?: 0), "state" to g?.get("state"),
        "me" to m.pair.members.indexOf(m), "updated_at" to g?.str("updated_at"))
}

private fun NativeApi.mood(m: Member): JsonObject {
    val p = m.partner
    return j("day" to today, "today" to m.moods[today]?.let { j("state" to it.first, "word" to it.second) }, "share" to m.moodShare,
        "history" to m.moods.entries.reversed().take(14).map { j("day" to it.key, "state" to it.value.first) },
        "partner" to p?.takeIf { it.moodShare }?.moods?.get(today)?.let { j("state" to it.first, "word" to it.second) },
        "together_open" to m.pair.paid)
}

private fun NativeApi.week(room: Room, id: String): JsonObject {
    val week = content.list("weeks").firstOrNull { it.str("id") == id } ?: fail(404, "week_not_found", "Неделя не найдена")
    if (week.str("access") != "free" && !room.paid) fail(403, "week_locked", "Неделя открывается с «Вдвоём»")
    return week
}

private fun NativeApi.weekView(room: Room, week: JsonObject): JsonObject {
    val id = week.str("id")!!
    val marks = room.weeks[id]
    val days = week.list("days")
    val state = when { marks == null -> "new"; marks.size >= days.size -> "done"; else -> "active" }
    return j("id" to id, "title" to week.str("title"), "sub" to week.str("sub"), "access" to week.str("access"),
        "open" to (week.str("access") == "free" || room.paid), "state" to state, "active" to (room.activeWeek == id && state == "active"),
        "passed" to (marks?.size ?: 0), "current" to marks?.size?.plus(1)?.takeIf { state == "active" },
        "wait" to (state == "active" && marks?.lastOrNull()?.second == today),
        "days" to days.mapIndexed { i, d -> j("day" to i + 1, "title" to d.str("title"), "text" to d.str("text"), "mark" to marks?.getOrNull(i)?.first) },
        "final" to week.str("final").takeIf { state == "done" })
}

private fun NativeApi.weeks(room: Room) = j("weeks" to content.list("weeks").map { weekView(room, it) }, "active" to room.activeWeek)

/** A date-time within the next 30 days (ISO, with or without offset, or a plain date). */
private fun dateTime(text: String?): String {
    val at = text?.let { t ->
        runCatching { OffsetDateTime.parse(t).toLocalDateTime() }.recoverCatching { LocalDateTime.parse(t) }
            .recoverCatching { LocalDate.parse(t.take(10)).atTime(23, 59) }.getOrNull()
    } ?: fail(422, "date_invalid", "Такой даты нет")
    val now = LocalDateTime.now()
    if (at.isBefore(now.minusMinutes(5)) || at.isAfter(now.plusDays(30))) fail(422, "date_time_out_of_range", "Выберите время в ближайшие 30 дней")
    return text
}

private fun NativeApi.dates(m: Member): JsonObject {
    fun invite(i: NativeApi.Invite) = j("id" to i.id, "idea_id" to i.idea, "at" to i.at, "status" to i.status, "from_me" to (i.from === m), "note" to i.note)
    val ideas = content.list("ideas")
    val open = ideas.filter { it.bool("free") == true || m.pair.paid }
    return j("ideas" to ideas.map { JsonObject(it + j("favorite" to (it.str("id") in m.pair.ideaFavorites), "open" to (it in open))) },
        "week_idea" to open.getOrNull((LocalDate.now().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)) % open.size.coerceAtLeast(1))?.str("id"),
        "incoming" to m.pair.invites.lastOrNull { it.from !== m && it.status == "sent" }?.let(::invite),
        "outgoing" to m.pair.invites.lastOrNull { it.from === m && it.status == "sent" }?.let(::invite),
        "upcoming" to m.pair.invites.filter { it.status == "accepted" && it.at.take(10) >= today }.sortedBy { it.at }.map(::invite),
        "dates" to m.pair.dates, "remind_week" to m.pair.remindWeek, "together_open" to m.pair.paid)
}

/** This week's round (ISO week); a request naming another round gets quiz_round_changed, a sent one quiz_round_sent. */
private fun NativeApi.quizRound(asked: String?, m: Member? = null): JsonObject {
    val now = LocalDate.now()
    val id = "%d-W%02d".format(now.get(IsoFields.WEEK_BASED_YEAR), now.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR))
    if (asked != null && asked != id) fail(409, "quiz_round_changed", "Начался новый раунд")
    if (asked != null && m != null && id in m.quizSent) fail(409, "quiz_round_sent", "Ответы уже отправлены")
    val rounds = content.list("quiz")
    val round = rounds[(now.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) % rounds.size)]
    return JsonObject(round + j("round" to id, "next_round" to now.with(TemporalAdjusters.next(DayOfWeek.MONDAY)).toString()))
}

private fun NativeApi.quiz(m: Member): JsonObject {
    val round = quizRound(null)
    val id = round.str("round")!!
    val p = m.partner
    val mine = m.quiz[id].orEmpty()
    val both = id in m.quizSent && p != null && id in p.quizSent
    return j("round" to id, "round_label" to round.str("label"), "next_round" to round.str("next_round"), "questions" to round["questions"],
        "mine" to mine.mapValues { j("self" to it.value.first, "guess" to it.value.second) }, "sent" to (id in m.quizSent),
        "partner_joined" to (p != null), "partner_sent" to (p != null && id in p.quizSent),
        "result" to if (both) j("items" to round.list("questions").map { q ->
            val guess = mine[q.str("id")]?.second
            val answer = p.quiz[id]?.get(q.str("id"))?.first
            j("id" to q.str("id"), "guess" to guess, "partner_answer" to answer, "guessed" to (guess != null && guess == answer))
        }) else null)
}
