/*
 * Implements authentication on top of a remote API client and an in-memory credential vault. Phone
 * sign-in runs in order: startPhone obtains a challenge, then verifyPhone exchanges its id and
 * code for secrets that go into the vault. Later calls read the token from the vault. An
 * Unauthorized reply on any authenticated call clears those stored credentials.
 */
package ru.ixnorix.pair.data

import ru.ixnorix.pair.data.model.AuthConfig
import ru.ixnorix.pair.data.model.AuthSessionInfo
import ru.ixnorix.pair.data.model.AuthStatus
import ru.ixnorix.pair.data.model.PhoneChallenge
import ru.ixnorix.pair.data.remote.PairApiClient
import ru.ixnorix.pair.data.remote.PairApiException
import ru.ixnorix.pair.data.remote.dto.AcceptancesRequestDto
import ru.ixnorix.pair.data.remote.dto.PhoneStartRequestDto
import ru.ixnorix.pair.data.remote.dto.PhoneVerifyRequestDto
import ru.ixnorix.pair.session.AuthSecrets
import ru.ixnorix.pair.session.InMemoryAuthVault

class DefaultAuthRepository(
    private val api: PairApiClient = PairApiClient(),
    private val vault: InMemoryAuthVault = InMemoryAuthVault(),
) : AuthRepository {
    override fun currentSession(): AuthSessionInfo? = vault.currentSession()

    override suspend fun config(): AuthConfig {
        val config = api.authConfig().toModel()
        // A server reporting that sign-in is not required makes locally held credentials obsolete,
        // so they are dropped before the config is returned.
        if (!config.authRequired) {
            vault.clear()
        }
        return config
    }

    override suspend fun startPhone(phone: String): PhoneChallenge {
        // Validation runs before any network request, so a malformed number fails with
        // IllegalArgumentException without contacting the server.
        require(RUSSIAN_PHONE.matches(phone)) { "Phone must use the +7XXXXXXXXXX format" }
        return api.startPhoneAuth(PhoneStartRequestDto(phone)).toModel()
    }

    override suspend fun verifyPhone(
        challengeId: String,
        code: String,
    ): AuthSessionInfo {
        require(CHALLENGE_ID.matches(challengeId)) { "Invalid phone challenge identifier" }
        require(OTP.matches(code)) { "The confirmation code must contain 6 digits" }
        val secrets = api.verifyPhoneAuth(
            PhoneVerifyRequestDto(challengeId = challengeId, code = code),
        ).toSecrets()
        // Secrets are stored before returning, so currentSession, me and acceptances can use the
        // new token at once.
        vault.store(secrets)
        return secrets.info
    }

    /**
     * The version check sits inside withCurrentAuth, so a missing session fails before it. The
     * returned flags come from the server response, not from the arguments.
     */
    override suspend fun acceptances(
        termsAccepted: Boolean,
        processingAccepted: Boolean,
        termsVersion: String,
        processingVersion: String,
    ): AuthStatus = withCurrentAuth { secrets ->
        require(termsVersion.isNotBlank() && processingVersion.isNotBlank()) {
            "Current legal-document versions are required"
        }
        api.acceptLegalDocuments(
            authToken = secrets.authToken,
            request = AcceptancesRequestDto(
                termsAccepted = termsAccepted,
                processingAccepted = processingAccepted,
                termsVersion = termsVersion,
                processingVersion = processingVersion,
            ),
        ).let { response ->
            AuthStatus(
                session = secrets.info,
                termsAccepted = response.acceptances.terms,
                processingAccepted = response.acceptances.processing,
            )
        }
    }

    override suspend fun me(): AuthStatus = withCurrentAuth { secrets ->
        api.authMe(secrets.authToken).toModel()
    }

    override suspend fun logout() {
        // With no stored secrets there is nothing to revoke, so logout returns quietly instead of
        // failing.
        val secrets = runCatching { vault.requireSecrets() }.getOrElse { return }
        // Only Unauthorized is swallowed; other errors still propagate, but the finally block
        // clears the token either way.
        try {
            api.logout(secrets.authToken)
        } catch (ignored: PairApiException.Unauthorized) {
            // Local credentials are cleared below in any case.
        } finally {
            vault.clear(secrets.authToken)
        }
    }

    override fun clearLocalAuth(): Boolean = vault.clear()

    /**
     * Runs block with the stored secrets. On an Unauthorized failure it clears the credentials for
     * that token before rethrowing, so callers still see the error.
     */
    private suspend fun <T> withCurrentAuth(block: suspend (AuthSecrets) -> T): T {
        val secrets = vault.requireSecrets()
        return try {
            block(secrets)
        } catch (error: PairApiException.Unauthorized) {
            vault.clear(secrets.authToken)
            throw error
        }
    }
}
