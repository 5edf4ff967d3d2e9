/*
 * Turns the server's loosely typed JSON report into report screen sections, and also maps journeys
 * to start modes and analytics strings, errors to user-facing messages, an export payload to
 * pretty-printed JSON, and poll intervals to randomized delays. The report path starts at
 * toReportUi, which picks the individual or couple builder from the "type" field. Both builders
 * read fields through the obj, primitive, text and strings helpers, which return null or an empty
 * list instead of throwing when a key is missing or has the wrong JSON shape. Numbers become
 * display metrics through toMetric or toPercentMetric. Both builders end with reportDataActions.
 */
package ru.ixnorix.pair

import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt
import kotlin.random.Random
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.text.Regex
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import ru.ixnorix.pair.data.ActiveSessionExistsException
import ru.ixnorix.pair.data.model.ExportPayload
import ru.ixnorix.pair.data.model.StartMode
import ru.ixnorix.pair.data.remote.PairApiException
import ru.ixnorix.pair.ui.model.DataActionsUiState
import ru.ixnorix.pair.ui.model.IndividualReportUiState
import ru.ixnorix.pair.ui.model.PairJourney
import ru.ixnorix.pair.ui.model.ReportCardEmphasis
import ru.ixnorix.pair.ui.model.ReportCardUi
import ru.ixnorix.pair.ui.model.ReportMetricUi
import ru.ixnorix.pair.ui.model.ReportSectionUi

private const val DEFAULT_POLL_INTERVAL_MS = 15_000L
private const val MIN_POLL_INTERVAL_MS = 5_000L
/**
 * Upper bound applied by jitteredPollDelay, so randomization never pushes a delay past this value.
 */
private const val MAX_POLL_INTERVAL_MS = 60_000L
private const val OTP_LENGTH = 6
private const val PAIR_CODE_LENGTH = 6
private const val RUSSIAN_PHONE_DIGITS = 10
private const val MAX_NAME_LENGTH = 40
private const val EXPECTED_CONSENT_VERSION = "2026-07-14"
private const val EXPECTED_RETENTION_DAYS = 30
private const val WAITING_SECTION_ID = "pair-waiting"

private val EXPORT_JSON = Json {
    prettyPrint = true
    explicitNulls = true
}

internal val PAIR_CODE = Regex("^[A-Z0-9]{6}$")

internal fun PairJourney.toStartMode(): StartMode {
    return when (this) {
        PairJourney.Solo -> StartMode.Solo
        PairJourney.CreatePair -> StartMode.PairCreate
        PairJourney.JoinPair -> StartMode.PairJoin
    }
}

/**
 * Only the exact string "couple" selects the couple layout; a missing, null or other "type" falls
 * through to the individual report.
 */
internal fun JsonObject.toReportUi(expiresAt: String?): IndividualReportUiState {
    val isCoupleReport = text("type") == "couple"
    if (isCoupleReport) return toCoupleReportUi(expiresAt)
    return toIndividualReportUi(expiresAt)
}

private fun JsonObject.toIndividualReportUi(expiresAt: String?): IndividualReportUiState {
    val position = obj("position")
    val desiredPartner = obj("desired_partner")
    val notes = strings("notes")
    // The warning card appears only when attention_ok is literally false; a missing key, JSON null
    // or a non-boolean value gives booleanOrNull null and shows no warning.
    val attentionNotice = primitive("attention_ok")?.booleanOrNull == false
    val positionCard = ReportCardUi(
        id = "position",
        title = "Ваша привычная позиция",
        body = position?.text("label") ?: "Профиль рассчитан по вашим ответам.",
        metrics = listOfNotNull(position?.primitive("value").toMetric(scale = "Шкала 1–7")),
        emphasis = ReportCardEmphasis.Primary,
    )
    val desiredCard = ReportCardUi(
        id = "desired-partner",
        title = "Какой динамики вы ждёте",
        body = desiredPartner?.text("label") ?: "Желаемая позиция партнёра рассчитана.",
        metrics = listOfNotNull(
            desiredPartner?.primitive("value").toMetric(
                scale = "Шкала 1–7",
            ),
        ),
    )
    val initialCards = listOf(positionCard, desiredCard)
    // Here the argument passed as scale is the metric's label, and listOfNotNull drops any signal
    // whose key is absent or null, so the card may carry fewer than four metrics or none.
    val signals = listOfNotNull(
        primitive("symmetry_pull").toMetric("Тяга к равенству"),
        primitive("alternating").toMetric("Гибкость ролей"),
        primitive("ego_syntonic").toMetric("Добровольность позиции"),
        primitive("respect_axis").toMetric("Уважение к позиции партнёра"),
    )
    val imageScores = listOfNotNull(
        obj("prestige_vs_dominance")?.primitive("prestige")
            .toMetric("Престиж"),
        obj("prestige_vs_dominance")?.primitive("dominance")
            .toMetric("Сигнал силы"),
        obj("showcase_mirror")?.primitive("showcase")
            .toMetric("Публичный образ"),
        obj("showcase_mirror")?.primitive("mirror")
            .toMetric("Отражение себя"),
    )
    val sections = mutableListOf<ReportSectionUi>()
    sections += ReportSectionUi(
        id = "profile",
        title = "Главная конфигурация",
        cards = initialCards,
        summary = "Это описание динамики, а не вердикт о совместимости.",
    )
    sections += ReportSectionUi(
        id = "signals",
        title = "Что влияет на отношения",
        cards = listOf(
            ReportCardUi(
                id = "dynamics",
                title = "Роли и уважение",
                body = "Высокие и низкие значения сами по себе не являются хорошими или плохими.",
                metrics = signals,
            ),
            ReportCardUi(
                id = "image",
                title = "Образ пары",
                body = "Насколько заметную роль играет то, как партнёр выглядит в глазах мира.",
                metrics = imageScores,
            ),
        ),
    )
    // The attention section is built only when there is something to show. The attention card
    // comes first, followed by one card per note with ids note-0, note-1 and so on.
    if (attentionNotice || notes.isNotEmpty()) {
        val cards = mutableListOf<ReportCardUi>()
        if (attentionNotice) {
            cards += ReportCardUi(
                id = "attention",
                title = "Ответы стоит читать осторожно",
                body = "Контроль внимательности сработал неоднозначно. Не принимайте решения только по этому прохождению.",
                emphasis = ReportCardEmphasis.Attention,
            )
        }
        notes.forEachIndexed { index, note ->
            cards += ReportCardUi(
                id = "note-$index",
                title = "На что обратить внимание",
                body = note,
                emphasis = ReportCardEmphasis.Attention,
            )
        }
        sections += ReportSectionUi(
            id = "attention-notes",
            title = "Темы для размышления",
            cards = cards,
        )
    }
    // The summary reads position.label again, independently of positionCard, and uses a generic
    // line when the label is missing.
    return IndividualReportUiState(
        summary = obj("position")
            ?.text("label")
            ?.let { "Ваш базовый паттерн: $it." }
            ?: "Личный профиль готов.",
        sections = sections,
        dataActions = reportDataActions(expiresAt),
    )
}

private fun JsonObject.toCoupleReportUi(expiresAt: String?): IndividualReportUiState {
    val vertical = obj("vertical")
    val partners = obj("partners")
    // A partner object that is missing or not a JSON object is dropped, so there may be zero, one
    // or two partner cards.
    val partnerCards = listOfNotNull(
        partners?.obj("a")?.toPartnerCard(id = "partner-a"),
        partners?.obj("b")?.toPartnerCard(id = "partner-b"),
    )
    val mainCards = listOf(
        ReportCardUi(
            id = "vertical",
            title = "Как сходятся ожидания",
            body = vertical?.text("summary") ?: "Конфигурация пары рассчитана.",
            metrics = listOfNotNull(
                vertical?.primitive("fit_a_gets")?.toPercentMetric(
                    "Ожидания партнёра A",
                ),
                vertical?.primitive("fit_b_gets")?.toPercentMetric(
                    "Ожидания партнёра B",
                ),
            ),
            emphasis = ReportCardEmphasis.Primary,
        ),
    ) + partnerCards
    // Iterates the domains object in its key order. Entries whose value is not an object are
    // skipped, and a missing title falls back to the entry key.
    val domainSections = obj("domains")?.entries?.mapNotNull { entry ->
        val domain = entry.value as? JsonObject ?: return@mapNotNull null
        val status = domain.text("status")
        ReportCardUi(
            id = "domain-${entry.key}",
            title = domain.text("title") ?: entry.key,
            body = when (status) {
                "aligned" -> "Ваши ответы по этой сфере дополняют друг друга."
                "near" -> "Позиции близки, но полезно уточнить детали."
                "tension" -> "Эта сфера заслуживает отдельного спокойного разговора."
                else -> "Сфера включена в карту решений пары."
            },
            metrics = listOfNotNull(
                domain.primitive("importance").toMetric("Важность"),
                domain.primitive("gap").toMetric("Расхождение"),
            ),
            emphasis = if (domain.text("status") == "tension") {
                ReportCardEmphasis.Attention
            } else {
                ReportCardEmphasis.Supporting
            },
        )
    }.orEmpty()
    val discussion = mutableListOf<ReportCardUi>()
    // Each talk_first string becomes a card title with a fixed body. red_flags strings go the
    // other way, with a fixed title and the string as the body, and they are appended after
    // talk_first.
    strings("talk_first").forEachIndexed { index, value ->
        discussion += ReportCardUi(
            id = "talk-$index",
            title = value,
            body = "Начните с конкретных примеров и договоритесь, что будет справедливо для обоих.",
            emphasis = ReportCardEmphasis.Attention,
        )
    }
    strings("red_flags").forEachIndexed { index, value ->
        discussion += ReportCardUi(
            id = "flag-$index",
            title = "Важный сигнал",
            body = value,
            emphasis = ReportCardEmphasis.Attention,
        )
    }
    val sections = mutableListOf<ReportSectionUi>()
    sections += ReportSectionUi(
        id = "couple",
        title = "Конфигурация пары",
        cards = listOf(mainCards.first()) + partnerCards,
        summary = "Отчёт показывает устройство вашей динамики и не решает за вас.",
    )
    // Optional sections are appended only when non-empty, so a report with no domains and no
    // discussion has just the couple section.
    if (domainSections.isNotEmpty()) {
        sections += ReportSectionUi(
            id = "domains",
            title = "Карта решений",
            cards = domainSections,
        )
    }
    if (discussion.isNotEmpty()) {
        sections += ReportSectionUi(
            id = "conversation",
            title = "С чего начать разговор",
            cards = discussion,
        )
    }
    return IndividualReportUiState(
        title = "Карта вашей пары",
        summary = text("disclaimer") ?: "Общий отчёт готов.",
        sections = sections,
        dataActions = reportDataActions(expiresAt),
    )
}

private fun JsonObject.toPartnerCard(id: String): ReportCardUi {
    return ReportCardUi(
        id = id,
        title = text("name") ?: "Партнёр",
        body = text("position_label") ?: "Профиль партнёра рассчитан.",
        metrics = listOfNotNull(
            primitive("position").toMetric("Текущая позиция"),
            primitive("wants_partner").toMetric("Желаемая позиция партнёра"),
        ),
    )
}

/**
 * Подпись об автоудалении показывается только если известен срок хранения.
 */
private fun reportDataActions(expiresAt: String?): DataActionsUiState {
    return DataActionsUiState(
        autoDeleteLabel = expiresAt
            ?.let { "Автоудаление — не позднее $it UTC." },
    )
}

/**
 * Safe casts: a key holding a different JSON kind reads as absent rather than throwing.
 */
private fun JsonObject.obj(key: String): JsonObject? = this[key] as? JsonObject

private fun JsonObject.primitive(key: String): JsonPrimitive? = this[key] as? JsonPrimitive

private fun JsonObject.text(key: String): String? = primitive(key)?.contentOrNull

/**
 * Non-primitive and JSON null elements are dropped; a missing or non-array key gives an empty
 * list.
 */
private fun JsonObject.strings(key: String): List<String> {
    return (this[key] as? JsonArray)
        ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
        .orEmpty()
}

private fun JsonPrimitive?.toMetric(scale: String): ReportMetricUi? {
    val primitive = this ?: return null
    // Values that parse as numbers, including numeric strings, are formatted as scores, while
    // other strings are shown as-is. JSON null has no content and yields no metric.
    val value = primitive.doubleOrNull?.let(::formatScore)
        ?: primitive.contentOrNull
        ?: return null
    return ReportMetricUi(
        label = scale,
        value = value,
    )
}

private fun JsonPrimitive?.toPercentMetric(label: String): ReportMetricUi? {
    // Non-numeric or missing values yield no metric; for example 72.6 rounds to "73%".
    val value = this?.doubleOrNull ?: return null
    return ReportMetricUi(label, "${value.roundToInt()}%")
}

private fun formatScore(value: Double): String {
    // Whole numbers drop the fraction, so 4.0 shows as "4" and -3.0 as "-3"; others keep one
    // decimal, so 4.56 shows as "4.6". Locale.ROOT keeps a dot as the separator whatever the
    // device locale is.
    return if (value % 1.0 == 0.0) {
        value.roundToInt().toString()
    } else {
        "%.1f".format(Locale.ROOT, value)
    }
}

/**
 * Only these four exception types can surface their own message, and three of them have fallbacks
 * for a null message. Any other exception maps to a generic retry text, so unexpected error
 * details never reach the UI.
 */
internal fun Exception.userMessage(): String {
    if (this is PairApiException) {
        return message ?: "Pair временно недоступен."
    }
    if (this is ActiveSessionExistsException) {
        return "Предыдущая сессия ещё активна в приложении."
    }
    if (this is PrivacyContractChangedException) {
        return message ?: "Условия обработки данных обновились."
    }
    if (this is AuthConfigurationException) {
        return message ?: "Безопасный вход временно недоступен."
    }
    return "Не получилось выполнить действие. Повторите попытку."
}

internal fun Exception.rethrowIfCancellation() {
    // Coroutine cancellation uses this exception type, so code that catches Exception should call
    // this first; otherwise a cancelled job would be handled as an ordinary failure and keep
    // running.
    if (this is CancellationException) throw this
}

internal fun ExportPayload.toJson(): String {
    // Nullable strings go through putNullable and missing answers or profile are replaced by
    // JsonNull, so every key is always present in the export even when it has no value.
    val payload = buildJsonObject {
        put("schema_version", schemaVersion)
        putJsonObject("session") {
            put("id", session.id)
            putNullable("pair_code", session.pairCode)
            put("role", session.role.wireValue)
            putNullable("name", session.name)
            put("consent_processing", session.consentProcessing)
            put("consent_sensitive", session.consentSensitive)
            putNullable("consent_version", session.consentVersion)
            putNullable("consented_at", session.consentedAt)
            put("created_at", session.createdAt)
            putNullable("expires_at", session.expiresAt)
            put("answers", session.answers ?: JsonNull)
            put("profile", session.profile ?: JsonNull)
        }
    }
    return EXPORT_JSON.encodeToString(JsonObject.serializer(), payload)
}

// Отсутствующее значение записывается явным null, а не пропускается.
private fun JsonObjectBuilder.putNullable(key: String, value: String?) {
    if (value == null) {
        put(key, JsonNull)
        return
    }
    put(key, value)
}

internal fun jitteredPollDelay(baseDelayMs: Long): Long {
    // Jitter is up to a fifth of the base, with the range forced to at least 1 because nextLong
    // needs a positive bound. For example, 15000 gives a range of 3000 and a delay of 15000 to
    // 17999. 55000 can reach 65999 but is capped at 60000.
    val jitterRange = (baseDelayMs / 5).coerceAtLeast(1)
    val jitterMs = Random.nextLong(jitterRange)
    return (baseDelayMs + jitterMs).coerceAtMost(MAX_POLL_INTERVAL_MS)
}

internal val PairJourney.analyticsValue: String
    get() = when (this) {
        PairJourney.Solo -> "solo"
        PairJourney.CreatePair -> "pair_create"
        PairJourney.JoinPair -> "pair_join"
    }
