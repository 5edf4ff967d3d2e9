/*
 * Stand-in (stubs/): the native API's detailed test (V6 schema from content.json, drafts with
 * revisions and conflicts, sensitive-sphere consent, submission), the pair map computed from the
 * submitted answers (own or both partners'), and the guided talk built on the map's topics.
 * Part of NativeApi.
 */
package ru.ixnorix.pair.stubs

import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import ru.ixnorix.pair.stubs.NativeApi.Member

private const val V6 = "pair_detailed_70_two_axes_v6"
private val DRAFT_CODES = mapOf("detailed_draft_base_revision_required" to "Нужна ревизия черновика",
    "detailed_draft_conflict" to "Черновик изменился на другом устройстве", "invalid_detailed_draft_revision" to "Неверная ревизия черновика")

internal fun NativeApi.testRoutes(routes: Routes) = with(routes) {
    pair("GET", "detailed-questionnaire") { _, m, _ ->
        val p = m.partner
        j("version" to V6, "v6_schema" to j("items" to items(m, "items"), "status_items" to items(m, "status_items")),
            "sensitive_domain" to j("collecting" to collecting(m), "contour_enabled" to true, "self_consented" to m.sensitive,
                "selection_locked" to m.started, "consent_document" to StubServer.legal("sensitive").let { d -> j("version" to d.str("version"), "sha256" to d.str("sha256"), "url" to d.str("url")) }),
            "draft" to m.draft, "self_submitted" to (m.answers != null), "partner_submitted" to (p?.answers != null),
            "ready" to (m.answers != null && p?.answers != null))
    }
    pair("POST", "detailed-start") { _, m, _ -> m.started = true; j("ok" to true) }
    pair("PUT", "detailed-draft") { c, m, _ ->
        if (c.str("version") != V6) fail(409, "stale_questionnaire", "Анкета обновилась")
        if (m.answers != null) fail(409, "detailed_already_submitted", "Ответы уже отправлены")
        val current = m.draft?.int("revision") ?: 0
        val base = c.int("base_revision")
        val code = when {
            base == null -> "detailed_draft_base_revision_required"
            base != current -> "detailed_draft_conflict"
            c.int("revision") != base + 1 -> "invalid_detailed_draft_revision"
            else -> null
        }
        if (code != null) fail(409, code, DRAFT_CODES[code]!!, mapOf("draft" to (m.draft ?: j("version" to V6, "revision" to 0))))
        m.draft = j("version" to V6, "revision" to base!! + 1, "question_index" to (c.int("question_index") ?: 0),
            "domain_index" to (c.int("domain_index") ?: 0), "answers" to (c.body.obj("answers") ?: j()))
        j("accepted" to true, "draft" to m.draft)
    }
    pair("POST", "detailed-responses") { c, m, _ ->
        if (c.str("version") != V6) fail(409, "stale_questionnaire", "Анкета обновилась")
        if (m.answers != null) fail(409, "detailed_already_submitted", "Ответы уже отправлены")
        val answers = c.body.obj("answers") ?: fail(422, "detailed_answers_invalid", "Нет ответов")
        val all = items(m, "status_items") + items(m, "items")
        for ((id, value) in answers) {
            val item = all.firstOrNull { it.str("id") == id } ?: fail(422, "detailed_answers_invalid", "Неизвестный вопрос: $id")
            if (!fits(item, value)) fail(422, "detailed_answers_invalid", "Ответ не подходит к вопросу: $id")
        }
        val missing = all.filter { it.bool("client_only") != true && visible(it, answers) && it.str("id") !in answers }
        if (missing.isNotEmpty()) fail(422, "detailed_incomplete", "Ответьте на все вопросы: ${missing.first().str("id")}")
        m.answers = answers
        m.draft = null
        j("ok" to true)
    }
    pair("PUT", "sensitive-consent") { c, m, _ ->
        val consent = c.bool("consent") ?: fail(422, "consent_required", "Нет выбора")
        if (m.started && consent) fail(409, "sensitive_selection_locked", "Выбор уже не изменить: тест начат")
        val doc = StubServer.legal("sensitive")
        if (consent && (c.str("document_version") != doc.str("version") || c.str("document_sha256") != doc.str("sha256")))
            fail(409, "consent_document_changed", "Документ обновился")
        m.sensitive = consent
        j("ok" to true)
    }
    pair("POST", "sharing-pause") { c, m, _ -> m.paused = c.bool("paused") ?: fail(422, "paused_required", "Нет выбора"); j("ok" to true) }
    pair("PUT", "word-sharing") { c, m, _ -> m.words = c.bool("consent") ?: fail(422, "consent_required", "Нет выбора"); j("ok" to true) }

    pair("GET", "map") { _, m, _ ->
        if (m.answers == null) fail(409, "map_needs_test", "Карта появится после вашего теста")
        val p = m.partner
        val shared = shared(m)
        val (a, b) = if (m.role == "a") m to p else p to m
        j("scope" to if (shared) "shared" else "solo", "v6_result" to if (shared) result(m, a!!, b) else result(m, m, null),
            "own_result" to if (shared) result(m, m, null) else null, "self_member" to m.role,
            "participants" to m.pair.members.associate { it.role to j("name" to it.name, "gender" to it.gender) },
            "word_sharing" to j("self_consented" to m.words, "shared" to (shared && m.words && p!!.words)),
            "joint_sharing_paused" to (m.paused || p?.paused == true), "pair_map_locked" to false, "visual_only" to false,
            "partner_joined" to (p != null),
            "private_comparison" to j("status" to "paused").takeIf { p?.answers != null && !shared })
    }

    pair("GET", "talk") { _, m, _ ->
        val talk = content.obj("talk")!!
        j("version" to V6, "v6_talk" to true, "topics" to talkTopics(m), "can_pause" to true, "suggested_topics" to true,
            "topic_prompt" to talk.str("topic_prompt"), "selected_topic_id" to m.pair.talkTopic,
            "member_progress" to progress(m), "pause_text" to talk.str("pause_text"))
    }
    pair("PUT", "talk/topic-choice") { c, m, _ ->
        val id = c.str("topic_id")?.takeIf { id -> talkTopics(m).any { it.str("id") == id } } ?: fail(422, "topic_unknown", "Нет такой темы")
        m.pair.talkTopic = id
        m.talk = Triple(0, "active", m.talk.third + 1)
        j("selected_topic_id" to id, "member_progress" to progress(m))
    }
    pair("PUT", "talk/progress") { c, m, _ ->
        talkTopics(m)
        if (m.pair.talkTopic == null) fail(409, "talk_topic_required", "Сначала выберите тему")
        val position = c.int("position")?.takeIf { it in 0..4 } ?: fail(422, "position_invalid", "Глава от 0 до 4")
        val state = c.str("state")?.takeIf { it in listOf("active", "complete", "paused") } ?: fail(422, "state_invalid", "Неизвестное состояние")
        m.talk = Triple(position, state, m.talk.third + 1)
        j("member_progress" to progress(m))
    }
}

private fun collecting(m: Member) = m.sensitive && m.partner?.sensitive == true

private fun shared(m: Member) = m.answers != null && m.partner?.answers != null && !m.paused && m.partner?.paused != true

/** The schema's items of one list; the sensitive sphere only while both partners consent. */
private fun NativeApi.items(m: Member, list: String) =
    content.obj("detailed")!!.list(list).filter { it.bool("sensitive") != true || collecting(m) }

private fun visible(item: JsonObject, answers: Map<String, JsonElement>): Boolean {
    val condition = item.obj("when") ?: return true
    val value = answers[condition.str("id")] ?: return false
    if (value is JsonNull) return false
    condition["not_equals"]?.let { return value != it }
    condition["equals"]?.let { return value == it }
    return (condition["in"] as? List<*>)?.contains(value) ?: true
}

private fun fits(item: JsonObject, value: JsonElement): Boolean {
    if (value is JsonNull) return item.bool("allow_na") == true
    val options = item.list("options")
    if (options.isNotEmpty()) return options.any { it["value"] == value }
    val n = (value as? JsonPrimitive)?.takeIf { !it.isString }?.intOrNull ?: return false
    return n in (item.int("min") ?: 1)..(item.int("max") ?: 7)
}

/** 0..100 from an answer on the item's scale; null for "not applicable" or no answer. */
private fun score(item: JsonObject, m: Member?): Double? {
    val v = (m?.answers?.get(item.str("id")) as? JsonPrimitive)?.doubleOrNull ?: return null
    val min = item.int("min") ?: 1
    val max = item.int("max") ?: 7
    return ((v - min) / (max - min) * 100).roundToInt().toDouble()
}

private fun row(name: String, mine: Double?, a: Double?, b: Double?, shared: Boolean): JsonObject {
    val label = if (shared) { if (a == null || b == null) null else if (abs(a - b) >= 30) "Видите по-разному" else "Видите похоже" }
        else when { mine == null -> null; mine >= 65 -> "Выражено заметно"; mine <= 35 -> "Выражено слабо"; else -> "Где-то посередине" }
    return j("name" to name, "score" to if (shared) listOfNotNull(a, b).takeIf { it.isNotEmpty() }?.average()?.roundToInt()?.toDouble() else mine,
        "label" to label, "a" to a?.takeIf { shared }, "b" to b?.takeIf { shared })
}

/** The map of one member (b == null) or the pair's shared map; m is the viewer. */
private fun NativeApi.result(m: Member, a: Member, b: Member?): JsonObject {
    val shared = b != null
    val all = items(m, "status_items") + items(m, "items")
    fun rows(block: String) = all.filter { it.str("block") == block }.associate {
        it.str("id")!!.lowercase() to row(it.str("title") ?: it.str("text")!!, score(it, a), score(it, a), score(it, b), shared)
    }
    val facets = rows("facets")
    fun mean(who: Member?) = all.filter { it.str("block") == "facets" }.mapNotNull { score(it, who) }.takeIf { it.isNotEmpty() }?.average()?.roundToInt()?.toDouble()
    val domains = all.filter { it.str("block") == "domains" || it.str("block") == "intimacy" }.groupBy { it.str("domain")!! }.map { (id, list) ->
        fun answer(who: Member?, suffix: String) = who?.answers?.get(list.firstOrNull { it.str("id")!!.endsWith(suffix) }?.str("id"))
        fun decision(who: Member?) = (answer(who, "_decision") as? JsonPrimitive)?.intOrNull
        val satisfaction = listOfNotNull(answer(a, "_satisfaction"), answer(b, "_satisfaction")).mapNotNull { (it as? JsonPrimitive)?.content }
        // decision 1 = "I decide" … 5 = "my partner decides"; b's answer seen from a's side is 6 - d.
        val da = decision(a)
        val db = decision(b)?.let { 6 - it }
        val pattern = when {
            !shared -> null
            da == null || db == null -> "not_applicable"
            da <= 2 && db <= 2 -> "a_leads"
            da >= 4 && db >= 4 -> "b_leads"
            da <= 2 && db >= 4 -> "both_claim_lead"
            da >= 4 && db <= 2 -> "both_expect_other"
            da == 3 && db == 3 -> "shared"
            else -> "unclear_boundary"
        }
        val status = when {
            decision(a) == null && answer(a, "_decision") != null -> "not_applicable"
            "dissatisfied" in satisfaction -> "discuss"
            "partly" in satisfaction || pattern in listOf("both_claim_lead", "both_expect_other", "unclear_boundary") -> "clarify"
            else -> null
        }
        val own = if (m === a || !shared) a else b
        j("id" to id, "name" to list.first().str("title"), "pattern" to pattern, "status" to status,
            "label" to mapOf("discuss" to "Стоит обсудить", "clarify" to "Стоит уточнить", "not_applicable" to "Не относится")[status],
            "decision" to answer(own, "_decision"), "satisfaction" to (answer(own, "_satisfaction") as? JsonPrimitive)?.content,
            "desired" to answer(own, "_desired"))
    }
    val topics = domains.filter { it.str("status") == "discuss" || it.str("status") == "clarify" }
        .map { j("block" to "domains", "id" to it.str("id"), "name" to it.str("name"), "reason" to it.str("status")) }
    fun words(who: Member?) = all.filter { it.str("kind") == "word_pair" }.mapNotNull { item ->
        (who?.answers?.get(item.str("id")) as? JsonPrimitive)?.intOrNull?.let { j("id" to item.str("id"), "left" to item.str("left"), "right" to item.str("right"), "position" to it) }
    }
    val wordsShared = shared && a.words && b.words
    val wellbeing = row("Самочувствие в паре", mean(a), mean(a), mean(b), shared)
    return j("version" to V6, "scales" to rows("psk"), "facets" to facets, "wellbeing" to wellbeing, "domains" to domains,
        "summary" to j("fact" to if (topics.isEmpty()) "Сферы, где стоит что-то обсудить, не нашлись." else "Стоит обсудить: ${topics.joinToString { it.str("name")!! }}."),
        "topics" to topics,
        "words" to j("shared" to wordsShared, "status" to if (m.words && m.partner?.words == true) "shared" else if (m.words) "waiting" else "private",
            "items" to words(m), "a" to words(a).takeIf { wordsShared }, "b" to words(b).takeIf { wordsShared }),
        "intimacy" to domains.firstOrNull { d -> all.any { it.str("block") == "intimacy" && it.str("domain") == d.str("id") } })
}

/** Talk topics: the shared map's topics dressed with content.json's talk texts; 409 without a shared map. */
private fun NativeApi.talkTopics(m: Member): List<JsonObject> {
    if (!shared(m)) fail(409, "talk_needs_map", if (m.paused || m.partner?.paused == true) "Разговор на паузе: один из вас скрыл карту." else "Разговор откроется вместе с Картой пары.")
    val talk = content.obj("talk")!!
    val topics = result(m, if (m.role == "a") m else m.partner!!, if (m.role == "a") m.partner else m).list("topics")
        .ifEmpty { listOf(j("id" to "general", "name" to talk.str("general"), "reason" to "")) }
    return topics.map { t ->
        fun fill(s: String?) = s?.replace("{name}", t.str("name")!!.lowercase())
        j("id" to t.str("id"), "title" to t.str("name"), "reason" to t.str("reason"), "opening" to fill(talk.str("opening")),
            "action" to fill(talk.str("action")), "observation" to fill(talk.str("observation")),
            "steps" to talk.strings("steps").map(::fill), "step_examples" to talk.strings("step_examples").map(::fill))
    }
}

private fun progress(m: Member) = j("position" to m.talk.first, "state" to m.talk.second,
    "ready" to (m.partner?.let { it.talk.second != "idle" && it.talk.first >= m.talk.first } == true), "revision" to m.talk.third)
