/*
 * Stand-in (stubs/): the questionnaire API that data/remote/PairApiClient calls (root /api/…):
 * privacy contract, auth config, phone sign-in (the code is recorded by StubServer.issued, no SMS),
 * legal acceptances, sessions (solo, pair create, pair join by code), items, submission, the
 * report built from one or both partners' answers, export and delete. State in memory.
 */
package ru.ixnorix.pair.stubs

import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject

/**
 * Serves the questionnaire routes from maps keyed by phone, challenge id, auth token, session id
 * and pair code. Sign-in is phone/start then phone/verify: the 6-digit code lasts 10 minutes, and
 * the sixth wrong attempt is refused. A successful verify issues a 30-day X-Pair-Auth token, and
 * api/start needs acceptances that match the current legal versions. Each session has an access
 * bearer for items, submit and report, and a separate management bearer for export and delete. A
 * pair code can be joined only once, and a pair report waits until the partner has submitted. The
 * privacy and auth-config replies are fixed values, and the phone provider reports itself as
 * "stub" in test mode.
 */
class QuestionnaireApi {
    private class Account(val id: String, val phone: String) {
        var terms: String? = null
        var processing: String? = null
    }
    private class Challenge(val id: String, val phone: String, val code: String, val expires: Instant) { var attempts = 0 }
    private class Session(val id: String, val role: String, val name: String?, val code: String?, val consentSensitive: Boolean) {
        val access = token(48)
        val management = token(48)
        val created: Instant = Instant.now()
        val expires: Instant = created.plus(30, ChronoUnit.DAYS)
        var answers: Map<String, Int>? = null
        var domains: Map<String, Pair<Int, Int>>? = null
    }
    private class PairCode(val a: Session) { var b: Session? = null; var consumed = false }

    private val accounts = mutableMapOf<String, Account>()
    private val challenges = mutableMapOf<String, Challenge>()
    private val tokens = mutableMapOf<String, Pair<Account, Instant>>()
    private val sessions = mutableMapOf<String, Session>()
    private val pairs = mutableMapOf<String, PairCode>()
    private val items get() = StubServer.content.obj("questionnaire")!!
    private val termsVersion get() = StubServer.legal("terms").str("version")
    private val processingVersion get() = StubServer.legal("processing").str("version")

    val routes = Routes(this).apply {
        on("GET", "api/privacy") { _, _ ->
            j("consent_version" to "2026-07-14", "retention_days" to 30, "collects_email" to false,
                "stores_raw_answers_for_new_sessions" to false, "session_tokens_stored_as_hashes" to true,
                "analytics_optional" to true, "analytics_providers" to listOf("Yandex Metrica", "AppMetrica"),
                "analytics_receives_answers" to false, "webvisor_enabled" to false)
        }
        on("GET", "api/auth/config") { _, _ ->
            j("enabled" to true, "auth_required" to true, "session_days" to 30,
                "providers" to j("phone" to j("enabled" to true, "provider" to "stub", "test_mode" to true), "sber" to j("enabled" to false)),
                "legal_documents" to j("ready" to true, "terms" to StubServer.legal("terms"), "processing" to StubServer.legal("processing")),
                "sensitive_domain_enabled" to true)
        }
        on("POST", "api/auth/phone/start") { c, _ ->
            val phone = c.str("phone")?.takeIf { Regex("^\\+7\\d{10}$").matches(it) }
                ?: fail(422, "phone_invalid", "Номер должен быть в формате +7XXXXXXXXXX")
            val ch = Challenge(token(24), phone, digits(6), Instant.now().plus(10, ChronoUnit.MINUTES))
            challenges[ch.id] = ch
            StubServer.issued(phone, ch.code)
            j("challenge_id" to ch.id, "expires_at" to ch.expires.toString(), "retry_after_seconds" to 30, "phone_hint" to hint(phone))
        }
        on("POST", "api/auth/phone/verify") { c, _ ->
            val ch = challenges[c.str("challenge_id")] ?: fail(404, "challenge_not_found", "Запросите код ещё раз")
            if (ch.expires.isBefore(Instant.now())) fail(410, "code_expired", "Срок кода истёк. Запросите новый")
            if (++ch.attempts > 5) fail(429, "too_many_attempts", "Слишком много попыток. Запросите новый код")
            if (c.str("code") != ch.code) fail(400, "code_invalid", "Неверный код")
            challenges.remove(ch.id)
            val account = accounts.getOrPut(ch.phone) { Account(token(20), ch.phone) }
            val auth = token(48)
            val expires = Instant.now().plus(30, ChronoUnit.DAYS)
            tokens[auth] = account to expires
            j("auth_token" to auth, "expires_at" to expires.toString(), "account" to accountJson(account))
        }
        on("POST", "api/auth/acceptances") { c, _ ->
            val account = auth(c)!!.first
            if (c.str("terms_version") != termsVersion || c.str("processing_version") != processingVersion)
                fail(409, "legal_documents_changed", "Условия обновились")
            account.terms = termsVersion.takeIf { c.bool("terms_accepted") == true }
            account.processing = processingVersion.takeIf { c.bool("processing_accepted") == true }
            j("acceptances" to acceptances(account))
        }
        on("GET", "api/auth/me") { c, _ ->
            val (account, expires) = auth(c)!!
            j("account" to accountJson(account), "acceptances" to acceptances(account), "auth_session" to j("expires_at" to expires.toString()))
        }
        on("POST", "api/auth/logout") { c, _ -> auth(c); tokens.remove(c.header("X-Pair-Auth")); j("ok" to true) }
        on("POST", "api/start") { c, _ -> start(c) }
        on("GET", "api/items/{}") { c, a ->
            // Without the sensitive consent the sensitive domain is not asked.
            val s = session(c, a[0])
            JsonObject(items + ("likert" to jv(items.list("likert").map { j("id" to it.str("id"), "text" to it.str("text")) })) +
                ("domains" to jv(items.list("domains").filter { s.consentSensitive || it.bool("sensitive") != true })))
        }
        on("POST", "api/submit/{}") { c, a -> submit(session(c, a[0]), c.body) }
        on("GET", "api/report/{}") { c, a -> report(session(c, a[0])) }
        on("GET", "api/export/{}") { c, a ->
            val s = session(c, a[0], management = true)
            j("schema_version" to 1, "session" to j("id" to s.id, "pair_code" to s.code, "role" to s.role, "name" to s.name,
                "consent_processing" to true, "consent_sensitive" to s.consentSensitive, "consent_version" to "2026-07-14",
                "consented_at" to s.created.toString(), "created_at" to s.created.toString(), "expires_at" to s.expires.toString(),
                "answers" to s.answers?.let { j("likert" to it, "domains" to s.domains!!.mapValues { (_, d) -> j("dist" to d.first, "imp" to d.second) }) },
                "profile" to s.answers?.let { individual(s) }))
        }
        on("DELETE", "api/session/{}") { c, a -> sessions.remove(session(c, a[0], management = true).id); j("ok" to true) }
    }

    private fun hint(phone: String) = "+7 ••• •••-${phone.substring(8, 10)}-${phone.substring(10)}"

    private fun accountJson(a: Account) = j("id" to a.id, "phone_hint" to hint(a.phone), "providers" to listOf("phone"))

    private fun acceptances(a: Account) = j("terms" to (a.terms == termsVersion), "processing" to (a.processing == processingVersion))

    /** The account of the X-Pair-Auth token: null without the header, 401 for an unknown or old token. */
    private fun auth(c: Call): Pair<Account, Instant>? {
        val header = c.header("X-Pair-Auth") ?: return null
        return tokens[header]?.takeIf { it.second.isAfter(Instant.now()) } ?: fail(401, "auth_required", "Войдите по номеру телефона снова")
    }

    private fun session(c: Call, id: String, management: Boolean = false): Session {
        val s = sessions[id] ?: fail(404, "session_not_found", "Сессия не найдена или удалена")
        if (c.bearer() != (if (management) s.management else s.access)) fail(401, "token_invalid", "Нет доступа к сессии")
        return s
    }

    private fun start(c: Call): JsonObject {
        val account = auth(c)?.first ?: fail(401, "auth_required", "Войдите по номеру телефона")
        if (account.terms != termsVersion || account.processing != processingVersion)
            fail(428, "acceptances_required", "Примите актуальные условия")
        if (c.bool("consent_processing") != true) fail(422, "consent_required", "Нужно согласие на обработку данных")
        val name = c.str("name")?.trim()?.takeIf { it.isNotEmpty() }
        if ((name?.length ?: 0) > 40) fail(422, "name_too_long", "Имя длиннее 40 символов")
        val sensitive = c.bool("consent_sensitive") == true
        val session = when (c.str("mode")) {
            "solo" -> Session(token(24), "solo", name, null, sensitive)
            "pair_create" -> {
                val code = generateSequence { token(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789") }.first { it !in pairs }
                Session(token(24), "a", name, code, sensitive).also { pairs[code] = PairCode(it) }
            }
            "pair_join" -> {
                val code = c.str("pair_code")?.trim()?.uppercase().orEmpty()
                val pair = pairs[code] ?: fail(404, "pair_code_not_found", "Код пары не найден")
                if (pair.consumed) fail(409, "pair_code_used", "По этому коду уже присоединились")
                Session(token(24), "b", name, code, sensitive).also { pair.b = it; pair.consumed = true }
            }
            else -> fail(422, "mode_invalid", "Неизвестный режим")
        }
        sessions[session.id] = session
        return j("session_id" to session.id, "role" to session.role, "access_token" to session.access,
            "management_token" to session.management, "expires_at" to session.expires.toString(), "pair_code" to session.code)
    }

    private fun submit(s: Session, body: JsonObject): JsonObject {
        if (s.answers != null) fail(409, "already_submitted", "Ответы уже сохранены")
        val likert = items.list("likert").map { it.str("id")!! }
        val domains = items.list("domains").associateBy { it.str("id")!! }
        val answers = body.obj("answers")?.mapValues { (it.value as? JsonPrimitive)?.intOrNull } ?: emptyMap()
        if (answers.keys != likert.toSet() || answers.values.any { it == null || it !in 1..7 })
            fail(422, "answers_invalid", "Ответьте на каждый вопрос по шкале от 1 до 7")
        val given = body.obj("domains")?.mapValues { (_, v) -> v.jsonObject.let { it.int("dist") to it.int("imp") } } ?: emptyMap()
        for ((id, d) in given) {
            val domain = domains[id] ?: fail(422, "domain_unknown", "Неизвестная сфера: $id")
            if (domain.bool("sensitive") == true && !s.consentSensitive) fail(422, "sensitive_consent_required", "Нет согласия на чувствительную сферу")
            if (d.first !in 1..5 || d.second !in 1..3) fail(422, "domain_invalid", "Распределение 1–5, важность 1–3")
        }
        if (domains.values.any { it.bool("sensitive") != true && it.str("id") !in given })
            fail(422, "domains_incomplete", "Отметьте каждую сферу")
        s.answers = answers.mapValues { it.value!! }
        s.domains = given.mapValues { it.value.first!! to it.value.second!! }
        return j("ok" to true)
    }

    private fun partnerOf(s: Session): Session? = pairs[s.code]?.let { if (s.role == "a") it.b else it.a }?.takeIf { it.id in sessions }

    private fun report(s: Session): JsonObject {
        if (s.answers == null) fail(409, "answers_required", "Сначала ответьте на вопросы")
        if (s.role == "solo") return j("report" to individual(s), "individual" to individual(s))
        val partner = partnerOf(s)
        if (partner?.answers == null) {
            val joined = partner != null
            return j("waiting" to true, "partner_joined" to joined, "pair_code_consumed" to (pairs[s.code]?.consumed == true),
                "pair_code" to s.code, "poll_after_seconds" to if (joined) 5 else 15, "individual" to individual(s))
        }
        val (a, b) = if (s.role == "a") s to partner else partner to s
        return j("report" to couple(a, b), "individual" to individual(s))
    }

    /** Mean of the answers to the items of one scale (1..7), one decimal. */
    private fun scale(s: Session, scale: String): Double? = items.list("likert").filter { it.str("scale") == scale }
        .mapNotNull { s.answers!![it.str("id")] }.takeIf { it.isNotEmpty() }?.let { (it.average() * 10).roundToInt() / 10.0 }

    private fun positionLabel(v: Double?) = when {
        v == null -> null
        v >= 5 -> "Чаще берёте ведущую роль"
        v <= 3 -> "Чаще опираетесь на решения партнёра"
        else -> "Гибко меняете роли"
    }

    private fun individual(s: Session): JsonObject {
        val position = scale(s, "position")
        val desired = scale(s, "desired_partner")
        val check = items.list("likert").firstOrNull { it.str("scale") == "attention" }
        val notes = buildList {
            if ((scale(s, "ego_syntonic") ?: 7.0) <= 3) add("Привычная роль ощущается не вполне вашим выбором: стоит обсудить, что хочется поменять.")
            if (position != null && desired != null && position >= 5 && desired >= 5) add("Вы и сами ведёте, и ждёте ведущей роли от партнёра: договоритесь, кто за что отвечает.")
            if (position != null && desired != null && position <= 3 && desired <= 3) add("Каждый может ждать первого шага от другого: назовите, кто начинает в важных делах.")
        }
        return j("position" to j("value" to position, "label" to positionLabel(position)),
            "desired_partner" to j("value" to desired, "label" to when { desired == null -> null; desired >= 5 -> "Ждёте, что партнёр будет вести"
                desired <= 3 -> "Ждёте, что партнёр будет опираться на вас"; else -> "Ждёте от партнёра гибкости" }),
            "symmetry_pull" to scale(s, "symmetry_pull"), "alternating" to scale(s, "alternating"),
            "ego_syntonic" to scale(s, "ego_syntonic"), "respect_axis" to scale(s, "respect_axis"),
            "prestige_vs_dominance" to j("prestige" to scale(s, "prestige"), "dominance" to scale(s, "dominance")),
            "showcase_mirror" to j("showcase" to scale(s, "showcase"), "mirror" to scale(s, "mirror")),
            "attention_ok" to check?.let { s.answers!![it.str("id")] == it.int("expect") },
            "notes" to notes)
    }

    private fun couple(a: Session, b: Session): JsonObject {
        // How close one partner's position is to what the other wishes from a partner, in percent.
        fun fit(wish: Double?, position: Double?) = if (wish == null || position == null) null else ((1 - abs(wish - position) / 6) * 100).roundToInt()
        val fitA = fit(scale(a, "desired_partner"), scale(b, "position"))
        val fitB = fit(scale(b, "desired_partner"), scale(a, "position"))
        fun partner(s: Session) = j("name" to (s.name ?: if (s.role == "a") "Партнёр A" else "Партнёр B"),
            "position_label" to positionLabel(scale(s, "position")), "position" to scale(s, "position"), "wants_partner" to scale(s, "desired_partner"))
        // dist 1 = "I decide" … 5 = "my partner decides": the views agree when both sum to 6.
        val domains = items.list("domains").mapNotNull { d ->
            val id = d.str("id")!!
            val da = a.domains!![id] ?: return@mapNotNull null
            val db = b.domains!![id] ?: return@mapNotNull null
            val gap = abs(da.first + db.first - 6)
            id to j("title" to d.str("text"), "status" to when (gap) { 0 -> "aligned"; 1 -> "near"; else -> "tension" },
                "importance" to maxOf(da.second, db.second), "gap" to gap)
        }
        val tension = domains.filter { it.second.str("status") == "tension" }.sortedByDescending { it.second.int("importance") }
        val summary = when (val low = listOfNotNull(fitA, fitB).minOrNull()) {
            null -> null
            in 75..100 -> "Ожидания и привычные роли хорошо сходятся."
            in 50..74 -> "Ожидания в целом сходятся, но в деталях стоит договориться."
            else -> "Ожидания и привычные роли заметно расходятся ($low%)."
        }
        return j("type" to "couple", "vertical" to j("summary" to summary, "fit_a_gets" to fitA, "fit_b_gets" to fitB),
            "partners" to j("a" to partner(a), "b" to partner(b)), "domains" to domains.toMap(),
            "talk_first" to tension.map { it.second.str("title") },
            "red_flags" to listOfNotNull("Ответы одного из вас стоит перепроверить: контроль внимательности не пройден."
                .takeIf { individual(a).bool("attention_ok") == false || individual(b).bool("attention_ok") == false }),
            "disclaimer" to "Отчёт описывает динамику пары и не решает за вас.")
    }
}
