/*
 * Stand-in (stubs/): the native app's API that app/net/PairAppApi calls (under /native): sign-in by
 * email code, magic link or social (codes and return links recorded by StubServer.issued, no mail),
 * account, pairs and invites, onboarding and photos, season and features, and billing, which always
 * answers unpaid (setPaid is for tests). The other areas are in NativeTogether.kt (daily, decks,
 * games, mood, weeks, dates, quiz) and NativeTest.kt (detailed test, map, talk). Cookie session.
 */
package ru.ixnorix.pair.stubs

import java.net.URLEncoder
import java.security.MessageDigest
import java.time.Instant
import java.time.LocalDate
import java.time.Period
import java.time.temporal.ChronoUnit
import java.util.Base64
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

class NativeApi {
    class Account(val id: String, val email: String?)
    class Member(val id: String, val account: Account, val pair: Room) {
        var name = ""
        var gender: String? = null
        var birth: String? = null
        var wishes = listOf<String>()
        var source: String? = null
        var mailing: String? = null
        var photo: ByteArray? = null
        val thoughtsSent = mutableMapOf<String, Int>()
        var unseen = 0
        var muted = false
        val moods = sortedMapOf<String, Pair<String, String?>>()
        var moodShare = false
        var draft: JsonObject? = null
        var answers: Map<String, JsonElement>? = null
        var sensitive = false
        var started = false
        var words = false
        var paused = false
        var talk = Triple(0, "idle", 0)
        val quiz = mutableMapOf<String, MutableMap<String, Pair<Int?, Int?>>>()
        val quizSent = mutableSetOf<String>()
        val partner get() = pair.members.firstOrNull { it !== this }
        val role get() = if (pair.members.indexOf(this) == 0) "a" else "b"
    }
    class Room(val id: String, val code: String) {
        val created: Instant = Instant.now()
        val inviteExpires: Instant = created.plus(7, ChronoUnit.DAYS)
        val members = mutableListOf<Member>()
        var closed = false
        var paid = false
        val info = mutableMapOf<String, String>()
        val daily = mutableMapOf<String, Daily>()
        val deckPositions = mutableMapOf<String, Int>()
        val favorites = mutableSetOf<String>()
        val games = mutableMapOf<String, JsonObject>()
        val weeks = mutableMapOf<String, MutableList<Pair<String, String>>>()
        var activeWeek: String? = null
        val ideaFavorites = mutableSetOf<String>()
        val invites = mutableListOf<Invite>()
        val dates = mutableListOf<JsonObject>()
        var remindWeek = true
        var talkTopic: String? = null
    }
    class Daily(val question: JsonObject) {
        val answers = mutableMapOf<String, JsonElement>()
        val reactions = mutableMapOf<String, JsonObject>()
    }
    class Invite(val id: String, val from: Member, val idea: String, val at: String, val note: String?) { var status = "sent" }
    private class Challenge(val id: String, val key: String, val code: String, val token: String) {
        val expires: Instant = Instant.now().plus(10, ChronoUnit.MINUTES)
        var attempts = 0
    }

    private val accounts = mutableMapOf<String, Account>()
    private val sessions = mutableMapOf<String, Account>()
    private val challenges = mutableMapOf<String, Challenge>()
    private val rooms = mutableMapOf<String, Room>()
    private val quotes = mutableMapOf<String, JsonObject>()
    val content get() = StubServer.content
    val today: String get() = LocalDate.now(java.time.ZoneOffset.ofHours(3)).toString() // the pair's day runs on GMT+3, as the app's widgets count it

    fun setPaid(pairId: String, on: Boolean) = synchronized(this) { rooms[pairId]?.paid = on }
    fun setQuestion(pairId: String, id: String) = synchronized(this) { rooms[pairId]?.daily?.put(today, Daily(content.list("daily").first { it.str("id") == id })) }

    val routes = Routes(this).apply {
        authRoutes()
        on("GET", "api/product/account/pairs") { c, _ ->
            val me = account(c)
            j("pairs" to myRooms(me).map { j("pair_id" to it.id, "created_at" to it.created.toString(), "members" to it.members.size, "pair_code" to it.code) })
        }
        on("DELETE", "api/product/account") { c, _ ->
            val me = account(c)
            confirm(c, "delete-account-and-pairs")
            myRooms(me).forEach { it.closed = true }
            accounts.values.remove(me)
            sessions.values.removeAll { it === me }
            c.cookies += "pair_session=; Path=/; Max-Age=0"
            j("ok" to true)
        }
        on("POST", "api/product/pairs") { c, _ ->
            val me = account(c)
            consent(c)
            val room = Room(token(20), generateSequence { token(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789") }.first { code -> rooms.values.none { it.code == code } })
            rooms[room.id] = room
            join(room, me, c)
            j("pair_id" to room.id, "pair_code" to room.code)
        }
        on("POST", "api/product/pairs/join") { c, _ ->
            val me = account(c)
            consent(c)
            val room = invited(c.str("pair_code")?.trim()?.uppercase(), me)
            val replaced = c.str("replace_pair_id")?.let { rooms[it] }
                ?.takeIf { old -> !old.closed && old.members.size < 2 && old.members.any { it.account === me } }
            replaced?.closed = true
            join(room, me, c)
            j("pair_id" to room.id, "pair_code" to room.code, "replaced_pair_closed" to (replaced != null))
        }
        on("POST", "api/product/recover") { c, _ -> member(c, c.str("pair_id").orEmpty()); j("ok" to true) }
        on("GET", "api/product/invites/{}") { c, a ->
            val room = invited(a[0], null)
            j("inviter_name" to room.members.first().name, "suggested_name" to room.info["partner_name"], "expires_at" to room.inviteExpires.toString())
        }
        pair("GET", "") { _, m, _ -> pairState(m) }
        pair("PUT", "profile") { c, m, _ ->
            m.name = c.str("display_name")?.trim()?.takeIf { it.length in 1..40 } ?: fail(422, "display_name_invalid", "Имя от 1 до 40 символов")
            j("ok" to true)
        }
        pair("DELETE", "") { c, m, _ -> confirm(c, "delete-pair-and-derived-results"); m.pair.closed = true; j("ok" to true) }
        pair("GET", "onboarding") { _, m, _ -> onboarding(m) }
        pair("PUT", "onboarding/me") { c, m, _ ->
            c.str("birth_date")?.let { text ->
                val birth = date(text)
                if (Period.between(birth, LocalDate.now()).years < 18) fail(422, "under_age", "Приложение доступно с 18 лет")
                m.birth = birth.toString()
            }
            c.str("gender")?.let { m.gender = it.takeIf { it == "male" || it == "female" } ?: fail(422, "gender_invalid", "Неизвестный пол") }
            if (c.body.containsKey("wishes")) m.wishes = c.body.strings("wishes")
            c.str("source")?.let { m.source = it }
            onboarding(m)
        }
        pair("PUT", "onboarding/pair") { c, m, _ ->
            c.str("together_since")?.let { m.pair.info["together_since"] = date(it).toString() }
            for (key in listOf("status", "living", "children")) c.str(key)?.let { m.pair.info[key] = it }
            c.str("partner_name")?.trim()?.let {
                if (m.partner != null) fail(409, "partner_already_joined", "Партнёр уже в паре и назвался сам")
                m.pair.info["partner_name"] = it.take(40)
            }
            onboarding(m)
        }
        pair("PUT", "onboarding/mailing") { c, m, _ ->
            m.mailing = StubServer.legal("mailing").str("version").takeIf { c.str("choice").let { it != null && it != "none" } }
            onboarding(m)
        }
        pair("PUT", "onboarding/photo") { c, m, _ ->
            if (c.bytes.isEmpty()) fail(422, "photo_empty", "Пустое фото")
            if (c.bytes.size > 5_000_000) fail(413, "photo_too_large", "Фото больше 5 МБ")
            m.photo = c.bytes
            onboarding(m)
        }
        pair("DELETE", "onboarding/photo") { _, m, _ -> m.photo = null; onboarding(m) }
        pair("GET", "onboarding/photo/{}") { _, m, a ->
            m.pair.members.firstOrNull { it.id == a[0] }?.photo ?: fail(404, "photo_not_found", "Фото нет")
        }
        pair("GET", "season") { _, _, _ -> j("season" to content.obj("season")?.takeIf { s -> s.str("to").let { it == null || it >= today } }) }
        pair("GET", "features") { _, _, _ -> j("features" to j("games" to true, "weeks" to true, "seasons" to true, "continue" to true)) }
        billingRoutes()
        togetherRoutes(this)
        testRoutes(this)
    }

    private fun Routes.authRoutes() {
        on("GET", "api/auth/config") { _, _ ->
            j("email_enabled" to true, "yandex_enabled" to true, "vk_enabled" to true,
                "terms_url" to StubServer.legal("terms").str("url"), "privacy_url" to StubServer.legal("privacy").str("url"))
        }
        on("POST", "api/auth/email/start") { c, _ ->
            val email = c.str("email")?.trim()?.lowercase()?.takeIf { Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(it) }
                ?: fail(422, "email_invalid", "Проверьте адрес почты")
            val ch = Challenge(token(24), email, digits(6), token(32))
            challenges[ch.id] = ch
            StubServer.issued(email, ch.code, "https://links.example/app#auth=email&challenge_id=${ch.id}&token=${ch.token}")
            j("challenge_id" to ch.id)
        }
        on("POST", "api/auth/email/verify") { c, _ ->
            val ch = challenges[c.str("challenge_id")]?.takeIf { it.key.contains('@') } ?: fail(404, "challenge_not_found", "Запросите код ещё раз")
            if (ch.expires.isBefore(Instant.now())) fail(410, "code_expired", "Срок кода истёк")
            if (++ch.attempts > 5) fail(429, "too_many_attempts", "Слишком много попыток")
            if (if (c.body.containsKey("token")) c.str("token") != ch.token else c.str("code") != ch.code) fail(400, "code_invalid", "Неверный код")
            signIn(c, ch)
        }
        on("POST", "api/auth/oauth/{}/start") { _, a ->
            val provider = a[0].takeIf { it == "yandex" || it == "vk" } ?: fail(404, "provider_unknown", "Неизвестный способ входа")
            val verifier = token(64)
            val challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
            val ch = Challenge(token(24), provider, verifier, token(32))
            challenges[ch.id] = ch
            // The recorded return link carries the challenge's own token. A test can therefore
            // finish social sign-in without visiting the provider. In OAuth's authorization code
            // flow the provider instead sends a code to the redirect address, and the server
            // exchanges that code for tokens; this stub never makes that exchange.
            StubServer.issued(provider, ch.token, "https://app.duo.example/app#auth=oauth&provider=$provider&challenge_id=${ch.id}&token=${ch.token}")
            val host = if (provider == "yandex") "oauth.yandex.ru" else "id.vk.ru"
            val redirect = URLEncoder.encode("https://primary.example/api/auth/oauth/$provider/callback", "UTF-8")
            val scope = if (provider == "yandex") "&scope=login%3Ainfo" else ""
            // The client id is the fixed value pair-stub. The state value is generated here but
            // stored nowhere, so it is never compared when the user returns, as an OAuth client is
            // expected to do. A real provider also refuses a client id that was never registered
            // with it.
            j("authorize_url" to "https://$host/authorize?response_type=code&client_id=pair-stub&redirect_uri=$redirect$scope" +
                "&state=${token(43)}&code_challenge=$challenge&code_challenge_method=S256")
        }
        on("POST", "api/auth/oauth/verify") { c, _ ->
            val ch = challenges[c.str("challenge_id")]?.takeIf { it.key == c.str("provider") && it.token == c.str("token") && it.expires.isAfter(Instant.now()) }
                ?: fail(400, "social_invalid", "Вход не подтверждён")
            signIn(c, ch)
        }
        on("GET", "api/auth/me") { c, _ ->
            j("account" to j("email_hint" to account(c).email?.let { it.take(1) + "•••" + it.substring(it.indexOf('@')) }))
        }
        on("POST", "api/auth/logout") { c, _ ->
            sessions.remove(c.cookie("pair_session"))
            c.cookies += "pair_session=; Path=/; Max-Age=0"
            j("ok" to true)
        }
    }

    private fun signIn(c: Call, ch: Challenge): JsonObject {
        challenges.remove(ch.id)
        val account = accounts.getOrPut(ch.key) { Account(token(20), ch.key.takeIf { it.contains('@') }) }
        val session = token(40)
        sessions[session] = account
        c.cookies += "pair_session=$session; Path=/; Secure; HttpOnly"
        return j("ok" to true)
    }

    private fun Routes.billingRoutes() {
        on("GET", "api/product/catalog") { _, _ ->
            j("legal_documents" to j("ready" to true, "terms" to StubServer.legal("terms"), "privacy" to StubServer.legal("privacy"),
                "personal_data_consent" to StubServer.legal("personal_data_consent"), "ai_disclosure" to StubServer.legal("ai_disclosure")),
                "products" to content.list("products").map { JsonObject(it.filterKeys { k -> k != "access_days" }) })
        }
        pair("GET", "together") { _, m, _ -> together(m.pair) }
        pair("POST", "together/trial") { _, _, _ -> fail(409, "together_trial_unavailable", "Пробный период сейчас недоступен") }
        pair("POST", "together/promo") { _, _, _ -> fail(404, "promo_unknown", "Такого промокода нет") }
        on("POST", "api/product/quotes") { c, _ ->
            val m = member(c, c.str("pair_id").orEmpty())
            val product = content.list("products").firstOrNull { it.str("sku") == c.str("sku") } ?: fail(404, "sku_unknown", "Такого товара нет")
            val quote = j("quote_token" to token(32), "sku" to product.str("sku"), "title" to product.str("title"),
                "composition" to product["composition"], "amount_kopecks" to product.int("price_rub")!! * 100,
                "access_days" to product.int("access_days"), "offer" to StubServer.legal("offer"), "refund" to StubServer.legal("refund"),
                "offer_checkbox_text" to "Принимаю условия оферты и правила возврата")
            quotes[quote.str("quote_token")!!] = JsonObject(quote + ("pair_id" to jv(m.pair.id)) + ("expires" to jv(Instant.now().plus(30, ChronoUnit.MINUTES).toString())))
            quote
        }
        on("POST", "api/product/orders") { c, _ ->
            member(c, c.str("pair_id").orEmpty())
            val quote = quotes[c.str("quote_token")]?.takeIf { it.str("pair_id") == c.str("pair_id") && it.str("sku") == c.str("sku") }
                ?: fail(409, "quote_invalid", "Цена устарела")
            if (Instant.parse(quote.str("expires")).isBefore(Instant.now())) fail(409, "quote_expired", "Цена устарела")
            val offer = StubServer.legal("offer")
            val refund = StubServer.legal("refund")
            if (c.str("offer_version") != offer.str("version") || c.str("offer_sha256") != offer.str("sha256") ||
                c.str("refund_version") != refund.str("version") || c.str("refund_sha256") != refund.str("sha256"))
                fail(409, "purchase_terms_changed", "Условия покупки обновились")
            if (c.int("expected_amount_kopecks") != quote.int("amount_kopecks") || c.int("expected_access_days") != quote.int("access_days"))
                fail(409, "quote_invalid", "Цена изменилась")
            if (c.bool("offer_accepted") != true) fail(422, "offer_not_accepted", "Примите условия оферты")
            if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(c.str("receipt_email").orEmpty())) fail(422, "email_invalid", "Проверьте почту для чека")
            fail(503, "payment_unavailable", "Оплата сейчас недоступна")
        }
        on("GET", "api/product/orders/{}") { _, _ -> fail(404, "order_not_found", "Заказ не найден") }
    }

    fun together(room: Room) = j("status" to if (room.paid) "together" else "free",
        "until" to if (room.paid) room.created.plus(365, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString() else null,
        "trial_available" to false, "offer_url" to StubServer.legal("offer").str("url"))

    /** The signed-in account (cookie pair_session), else 401. */
    fun account(c: Call): Account = sessions[c.cookie("pair_session")] ?: fail(401, "not_authenticated", "Войдите снова")

    /** The caller's member record in an open pair: 404 for an unknown or closed pair, 403 for a stranger. */
    fun member(c: Call, pairId: String): Member {
        val me = account(c)
        val room = rooms[pairId]?.takeIf { !it.closed } ?: fail(404, "pair_not_found", "Пара не найдена")
        return room.members.firstOrNull { it.account === me } ?: fail(403, "not_a_member", "Нет доступа к этой паре")
    }

    /** Registers a route under api/product/pairs/{pairId}/[tail] that runs for the caller's member record. */
    fun Routes.pair(method: String, tail: String, handler: (Call, Member, List<String>) -> Any?) =
        on(method, "api/product/pairs/{}" + if (tail.isEmpty()) "" else "/$tail") { c, a -> handler(c, member(c, a[0]), a.drop(1)) }

    private fun myRooms(me: Account) = rooms.values.filter { r -> !r.closed && r.members.any { it.account === me } }.sortedBy { it.created }

    private fun confirm(c: Call, phrase: String) {
        if (c.header("X-Pair-Confirm-Delete") != phrase) fail(428, "confirmation_required", "Подтвердите удаление")
    }

    /** The three documents the pair consent names must be the current ones, every box ticked. */
    private fun consent(c: Call) {
        for ((doc, key) in listOf("terms" to "terms", "personal_data_consent" to "processing", "ai_disclosure" to "ai_disclosure")) {
            val current = StubServer.legal(doc)
            if (c.str("${key}_version") != current.str("version") || c.str("${key}_sha256") != current.str("sha256"))
                fail(409, "legal_documents_changed", "Документы обновились")
        }
        if (listOf("age_confirmed", "terms_accepted", "processing_accepted", "ai_disclosure_accepted").any { c.bool(it) != true })
            fail(422, "consent_required", "Нужны все согласия")
        if (c.str("gender") != "male" && c.str("gender") != "female") fail(422, "gender_invalid", "Неизвестный пол")
    }

    private fun join(room: Room, me: Account, c: Call) = room.members.add(Member(token(16), me, room).apply {
        name = c.str("display_name")?.trim()?.take(40).orEmpty()
        gender = c.str("gender")
    })

    /** The open pair an invite code names, for joining (me) or preview (null). */
    private fun invited(code: String?, me: Account?): Room {
        val room = rooms.values.firstOrNull { it.code == code && !it.closed } ?: fail(404, "invite_not_found", "Приглашение не найдено")
        if (me != null && room.members.any { it.account === me }) fail(409, "invite_own", "Это код вашей пары")
        if (room.members.size >= 2) fail(if (me == null) 404 else 409, "invite_used", "В этой паре уже двое")
        if (room.inviteExpires.isBefore(Instant.now())) fail(if (me == null) 404 else 410, "invite_expired", "Приглашение устарело")
        return room
    }

    private fun date(text: String): LocalDate {
        val day = runCatching { LocalDate.parse(text) }.getOrNull() ?: fail(422, "date_invalid", "Такой даты нет")
        if (day.isAfter(LocalDate.now())) fail(422, "date_in_future", "Эта дата ещё не наступила")
        return day
    }

    private fun pairState(m: Member): JsonObject {
        val p = m.partner
        return j("pair_id" to m.pair.id, "display_name" to m.name, "partner_display_name" to p?.name, "gender" to m.gender,
            "partner_gender" to p?.gender, "partner_joined" to (p != null), "pair_code" to m.pair.code.takeIf { p == null },
            "invite_expires_at" to m.pair.inviteExpires.toString().takeIf { p == null },
            "partner_test_requires_purchase" to false, "invite_requires_purchase" to false, "invite_unlocked" to true,
            "detailed" to j("self_submitted" to (m.answers != null), "partner_submitted" to (p?.answers != null), "ready" to (m.answers != null && p?.answers != null)),
            "entitlements" to j("level" to if (m.pair.paid) 1 else 0,
                "days_remaining" to if (m.pair.paid) ChronoUnit.DAYS.between(Instant.now(), m.pair.created.plus(365, ChronoUnit.DAYS)) else null))
    }

    private fun onboarding(m: Member): JsonObject = j(
        "me" to j("member_id" to m.id, "display_name" to m.name, "gender" to m.gender, "birth_date" to m.birth, "has_photo" to (m.photo != null),
            "wishes" to m.wishes, "source_answered" to (m.source != null), "mailing" to j("granted" to (m.mailing != null), "version" to m.mailing)),
        "pair" to m.pair.info,
        "partner" to m.partner?.let { j("member_id" to it.id, "display_name" to it.name, "has_photo" to (it.photo != null)) })
}
