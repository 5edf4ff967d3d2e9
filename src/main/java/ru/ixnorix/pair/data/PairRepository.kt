/*
 * Declares the data operations for a pairing session: reading privacy info, starting a session,
 * fetching and submitting a questionnaire, reading a report, exporting, and deleting.
 */
package ru.ixnorix.pair.data

import ru.ixnorix.pair.data.model.ExportPayload
import ru.ixnorix.pair.data.model.PrivacyInfo
import ru.ixnorix.pair.data.model.Questionnaire
import ru.ixnorix.pair.data.model.QuestionnaireSubmission
import ru.ixnorix.pair.data.model.ReportState
import ru.ixnorix.pair.data.model.SessionInfo
import ru.ixnorix.pair.data.model.StartSessionInput
import kotlinx.serialization.json.JsonObject
import ru.ixnorix.pair.data.model.DecisionDomain
import ru.ixnorix.pair.data.model.DomainAnswer
import ru.ixnorix.pair.data.model.LikertItem
import ru.ixnorix.pair.data.model.SessionExport
import ru.ixnorix.pair.data.model.SessionRole
import ru.ixnorix.pair.data.model.StartMode
import ru.ixnorix.pair.data.model.WaitingPartnerState
import ru.ixnorix.pair.data.remote.PairApiException
import ru.ixnorix.pair.data.remote.dto.DomainAnswerDto
import ru.ixnorix.pair.data.remote.dto.DomainDto
import ru.ixnorix.pair.data.remote.dto.ExportResponseDto
import ru.ixnorix.pair.data.remote.dto.ItemsResponseDto
import ru.ixnorix.pair.data.remote.dto.LikertItemDto
import ru.ixnorix.pair.data.remote.dto.PrivacyResponseDto
import ru.ixnorix.pair.data.remote.dto.ReportResponseDto
import ru.ixnorix.pair.data.remote.dto.SessionExportDto
import ru.ixnorix.pair.data.remote.dto.StartResponseDto
import ru.ixnorix.pair.session.SessionSecrets

interface PairRepository {
    suspend fun privacy(): PrivacyInfo
    suspend fun start(input: StartSessionInput): SessionInfo
    fun currentSession(): SessionInfo?
    suspend fun questionnaire(): Questionnaire
    suspend fun submit(submission: QuestionnaireSubmission)
    suspend fun report(): ReportState
    suspend fun export(): ExportPayload
    suspend fun deleteCurrentSession()
    /**
     * Unlike the other operations, this and currentSession are not suspending, so they can be
     * called outside a coroutine.
     */
    fun clearLocalSession(): Boolean
}

/*
 * Checks what the client sends and turns the remote API's response objects into domain models for
 * the Pair session flow. Outgoing start inputs and questionnaire submissions go through require
 * checks, which throw IllegalArgumentException before any request is built. Each incoming response
 * is checked before it is mapped, and any malformed field becomes
 * PairApiException.ProtocolFailure(200) instead of a partly built model. The Likert, distribution
 * and importance ranges used in validation match the label counts that the questionnaire mapping
 * demands (7, 5 and 3).
 */
/**
 * Join codes are matched only after they are uppercased, so lowercase input still passes; session
 * ids allow 16 to 64 URL-safe characters and tokens allow 40 to 128.
 */
private val PAIR_CODE = Regex("^[A-Z0-9]{6}$")
private val SESSION_ID = Regex("^[A-Za-z0-9_-]{16,64}$")
private val SESSION_TOKEN = Regex("^[A-Za-z0-9_-]{40,128}$")

/**
 * The name is trimmed first, so the 40-character limit counts only visible content, and a blank
 * name becomes null rather than an error. A code of " ab12cd " becomes "AB12CD" and passes join
 * mode.
 */
internal fun StartSessionInput.normalized(): StartSessionInput {
    require(consentProcessing) { "Processing consent is required to start a Pair session" }
    val trimmedName = name?.trim()?.takeIf { it.isNotEmpty() }
    require(trimmedName == null || trimmedName.length <= 40) { "Name must contain at most 40 characters" }
    val normalizedCode = pairCode?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
    when (mode) {
        StartMode.PairJoin -> require(normalizedCode != null && PAIR_CODE.matches(normalizedCode)) {
            "Pair code must contain exactly 6 Latin letters or digits"
        }
        // A blank code has already been turned into null, so solo and create modes accept
        // whitespace but reject any real code.
        StartMode.Solo, StartMode.PairCreate -> require(normalizedCode == null) {
            "Pair code is accepted only in join mode"
        }
    }
    return copy(name = trimmedName, pairCode = normalizedCode)
}

/**
 * Stops at the first broken rule, so the message names only that rule. For example, a Likert value
 * of 0 or 8 fails even when the domains are valid.
 */
internal fun QuestionnaireSubmission.validate() {
    require(answers.isNotEmpty()) { "Questionnaire answers must not be empty" }
    require(answers.keys.all { it.isNotBlank() }) { "Question identifiers must not be blank" }
    require(answers.values.all { it in 1..7 }) { "Likert answers must be between 1 and 7" }
    require(domains.isNotEmpty()) { "Domain answers must not be empty" }
    require(domains.keys.all { it.isNotBlank() }) { "Domain identifiers must not be blank" }
    for (answer in domains.values) {
        require(answer.distribution in 1..5) { "Domain distribution must be between 1 and 5" }
        require(answer.importance in 1..3) { "Domain importance must be between 1 and 3" }
    }
}

internal fun PrivacyResponseDto.toModel(): PrivacyInfo {
    // Every privacy flag is copied as received; only the consent version and a retention of 1 to
    // 3650 days are checked.
    if (consentVersion.isBlank() || retentionDays !in 1..3650) {
        throw PairApiException.ProtocolFailure(200)
    }
    return PrivacyInfo(
        consentVersion = consentVersion,
        retentionDays = retentionDays,
        collectsEmail = collectsEmail,
        storesRawAnswersForNewSessions = storesRawAnswersForNewSessions,
        sessionTokensStoredAsHashes = sessionTokensStoredAsHashes,
        analyticsOptional = analyticsOptional,
        analyticsProviders = analyticsProviders,
        analyticsReceivesAnswers = analyticsReceivesAnswers,
        webvisorEnabled = webvisorEnabled,
    )
}

/**
 * All ids and tokens must match their patterns before the role is read, so an unknown role is
 * reported only for otherwise well-formed responses.
 */
internal fun StartResponseDto.toSecrets(): SessionSecrets {
    if (!SESSION_ID.matches(sessionId) ||
        !SESSION_TOKEN.matches(accessToken) ||
        !SESSION_TOKEN.matches(managementToken) ||
        expiresAt.isBlank()
    ) {
        throw PairApiException.ProtocolFailure(200)
    }
    val sessionRole = role.toSessionRole()
    // A malformed code is dropped to null here. For pair roles the check below then rejects it,
    // but the solo check tests the raw value, so any code at all fails a solo session.
    val code = pairCode?.takeIf { PAIR_CODE.matches(it) }
    if (sessionRole == SessionRole.Solo && pairCode != null) {
        throw PairApiException.ProtocolFailure(200)
    }
    if (sessionRole != SessionRole.Solo && code == null) {
        throw PairApiException.ProtocolFailure(200)
    }
    return SessionSecrets(
        info = SessionInfo(sessionId, sessionRole, code, expiresAt),
        accessToken = accessToken,
        managementToken = managementToken,
    )
}

internal fun ItemsResponseDto.toModel(): Questionnaire {
    if (likert.isEmpty() || domains.isEmpty()) {
        throw PairApiException.ProtocolFailure(200)
    }
    // Label counts must fit the answer scales that validate enforces: 7 Likert, 5 distribution and
    // 3 importance labels.
    if (likertLabels.size != 7 || distributionLabels.size != 5 || importanceLabels.size != 3) {
        throw PairApiException.ProtocolFailure(200)
    }
    if (likert.any { it.id.isBlank() || it.text.isBlank() }) {
        throw PairApiException.ProtocolFailure(200)
    }
    if (domains.any { it.id.isBlank() || it.text.isBlank() }) {
        throw PairApiException.ProtocolFailure(200)
    }
    // Duplicate ids shrink the set, so ids a, b, a give a set of 2 against a list of 3 and fail.
    if (likert.map { it.id }.toSet().size != likert.size) {
        throw PairApiException.ProtocolFailure(200)
    }
    if (domains.map { it.id }.toSet().size != domains.size) {
        throw PairApiException.ProtocolFailure(200)
    }
    return Questionnaire(
        likert = likert.map { LikertItem(it.id, it.text) },
        domains = domains.map { DecisionDomain(it.id, it.text, it.sensitive) },
        likertLabels = likertLabels,
        distributionLabels = distributionLabels,
        importanceLabels = importanceLabels,
    )
}

internal fun DomainAnswer.toDto() = DomainAnswerDto(dist = distribution, imp = importance)

internal fun ReportResponseDto.toModel(): ReportState {
    // Only an explicit true means waiting; null or false falls through to Ready, which then needs
    // a report, while individual stays optional.
    if (waiting == true) {
        val code = pairCode?.takeIf { it.isNotBlank() }
            ?: throw PairApiException.ProtocolFailure(200)
        val individualProfile = individual ?: throw PairApiException.ProtocolFailure(200)
        // A joined partner takes precedence, so a code that was used by a partner who joined
        // counts as answering, not unavailable.
        val partnerState = when {
            partnerJoined == true -> WaitingPartnerState.PartnerAnswering
            pairCodeConsumed == true -> WaitingPartnerState.PartnerUnavailable
            else -> WaitingPartnerState.InviteAvailable
        }
        return ReportState.Waiting(
            partnerState = partnerState,
            pairCode = code,
            pollAfterSeconds = (pollAfterSeconds ?: if (partnerJoined == true) 5L else 15L)
                .coerceIn(5L, 60L),
            individual = individualProfile,
        )
    }
    return ReportState.Ready(
        report = report ?: throw PairApiException.ProtocolFailure(200),
        individual = individual,
    )
}

internal fun ExportResponseDto.toModel(): ExportPayload = ExportPayload(
    schemaVersion = schemaVersion,
    session = session.toModel(),
)

/**
 * Fields are copied unchanged; only the role is checked, through toSessionRole.
 */
private fun SessionExportDto.toModel(): SessionExport = SessionExport(
    id = id,
    pairCode = pairCode,
    role = role.toSessionRole(),
    name = name,
    consentProcessing = consentProcessing,
    consentSensitive = consentSensitive,
    consentVersion = consentVersion,
    consentedAt = consentedAt,
    createdAt = createdAt,
    expiresAt = expiresAt,
    answers = answers,
    profile = profile,
)

/**
 * The match is exact and case-sensitive against each entry's wireValue, so any other spelling
 * throws ProtocolFailure.
 */
private fun String.toSessionRole(): SessionRole = SessionRole.entries.firstOrNull { it.wireValue == this }
    ?: throw PairApiException.ProtocolFailure(200, "Pair вернул неизвестную роль сессии")
