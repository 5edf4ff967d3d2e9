/*
 * Checks server auth responses and maps them into domain models. Any field outside its allowed
 * shape or length throws PairApiException.ProtocolFailure, except a bad legal document, which
 * becomes null. Regex constants fix the accepted phone, code, challenge id and hash formats.
 */
@file:JvmName("AuthRepositoryKt")

package ru.ixnorix.pair.data

import java.net.URI

import ru.ixnorix.pair.data.model.AuthConfig
import ru.ixnorix.pair.data.model.AuthProviderInfo
import ru.ixnorix.pair.data.model.AuthSessionInfo
import ru.ixnorix.pair.data.model.AuthStatus
import ru.ixnorix.pair.data.model.LegalDocumentInfo
import ru.ixnorix.pair.data.model.PhoneChallenge
import ru.ixnorix.pair.data.remote.PairApiException
import ru.ixnorix.pair.data.remote.dto.AuthAccountDto
import ru.ixnorix.pair.data.remote.dto.AuthConfigResponseDto
import ru.ixnorix.pair.data.remote.dto.AuthMeResponseDto
import ru.ixnorix.pair.data.remote.dto.LegalDocumentDto
import ru.ixnorix.pair.data.remote.dto.PhoneStartResponseDto
import ru.ixnorix.pair.data.remote.dto.PhoneVerifyResponseDto
import ru.ixnorix.pair.session.AuthSecrets

/**
 * Anchored, so only a plus, a 7 and exactly ten digits match: twelve characters in all.
 */
internal val RUSSIAN_PHONE = Regex("""^\+7\d{10}$""")

internal val OTP = Regex("""^\d{6}$""")

/**
 * 16 to 128 characters, only letters, digits, underscore and hyphen.
 */
internal val CHALLENGE_ID = Regex("""^[A-Za-z0-9_-]{16,128}$""")

/**
 * Lowercase hex only, so input must be lowercased before matching, as the document mapper does.
 */
private val SHA256 = Regex("""^[a-f0-9]{64}$""")

// A document is usable only with a version, a SHA-256 hash and an https URL with a host.
private fun LegalDocumentDto.toModel(): LegalDocumentInfo? {
    // The version is trimmed and must be 1 to 80 characters, or the whole document is dropped.
    val verifiedVersion = version?.trim()?.takeIf(String::isNotEmpty)?.takeIf { it.length <= 80 }
        ?: return null
    // Lowercasing first means an uppercase hex digest still passes.
    val verifiedHash = sha256?.lowercase()?.takeIf(SHA256::matches) ?: return null
    val verifiedUrl = url?.trim()?.takeIf(String::isNotEmpty)
        ?.takeIf { it.length <= 500 }
        ?.takeIf { url ->
            runCatching {
                // URI throws on malformed syntax, and runCatching turns that into false, so a bad
                // URL yields null rather than an exception.
                val uri = URI(url)
                uri.scheme == "https" && !uri.host.isNullOrBlank()
            }.getOrDefault(false)
        } ?: return null
    return LegalDocumentInfo(verifiedVersion, verifiedHash, verifiedUrl)
}

internal fun AuthConfigResponseDto.toModel(): AuthConfig {
    // A value of 0 or 3651 throws.
    if (sessionDays !in 1..3650) throw PairApiException.ProtocolFailure(200)
    if (authRequired && !enabled) throw PairApiException.ProtocolFailure(200)
    val terms = legalDocuments.terms.toModel()
    val processing = legalDocuments.processing.toModel()
    // Valid documents are required only when ready is true. Otherwise null terms or processing
    // pass through.
    if (legalDocuments.ready && (terms == null || processing == null)) {
        throw PairApiException.ProtocolFailure(200)
    }
    return AuthConfig(
        enabled = enabled,
        authRequired = authRequired,
        sessionDays = sessionDays,
        providers = AuthProviderInfo(phoneEnabled = providers.phone.enabled, sberMetadataAvailable = providers.sber.enabled),
        legalDocumentsReady = legalDocuments.ready,
        terms = terms,
        processing = processing,
        sensitiveDomainEnabled = sensitiveDomainEnabled,
    )
}

internal fun PhoneStartResponseDto.toModel(): PhoneChallenge {
    // Any one failed check rejects the whole challenge. retryAfterSeconds must be 1 to 3600 and
    // phoneHint 1 to 32 characters.
    if (!CHALLENGE_ID.matches(challengeId) || expiresAt.isBlank() ||
        retryAfterSeconds !in 1L..3600L || phoneHint.isBlank() || phoneHint.length > 32
    ) {
        throw PairApiException.ProtocolFailure(202)
    }
    return PhoneChallenge(challengeId, expiresAt, retryAfterSeconds, phoneHint)
}

internal fun AuthMeResponseDto.toModel(): AuthStatus = AuthStatus(
    session = account.toSessionInfo(authSession.expiresAt),
    termsAccepted = acceptances.terms,
    processingAccepted = acceptances.processing,
)

internal fun PhoneVerifyResponseDto.toSecrets(): AuthSecrets {
    // A 31-character token, or one with a space or control character, throws.
    if (authToken.length !in 32..512 || authToken.any(Char::isISOControl) ||
        authToken.any(Char::isWhitespace) || expiresAt.isBlank()
    ) {
        throw PairApiException.ProtocolFailure(200)
    }
    return AuthSecrets(account.toSessionInfo(expiresAt), authToken)
}

private fun AuthAccountDto.toSessionInfo(expiresAt: String): AuthSessionInfo {
    // The id is checked here but not carried into the result.
    if (id.isBlank() || id.length > 128 || phoneHint.isBlank() || phoneHint.length > 32 ||
        providers.isEmpty() || providers.any { it.isBlank() || it.length > 32 } || expiresAt.isBlank()
    ) {
        throw PairApiException.ProtocolFailure(200)
    }
    // toSet drops duplicate provider names.
    return AuthSessionInfo(expiresAt, phoneHint, providers.toSet())
}
