/*
 * Coordinates one pair session between the remote API client and two in-memory vaults. start
 * stores the secrets returned by the server, and every later call reads them back from the session
 * vault. start and deleteCurrentSession are serialized by one mutex, so they never interleave.
 * Questionnaire, submit, report and export calls go through withCurrentSession, which drops the
 * local secrets when the server answers Unauthorized or NotFound.
 */
package ru.ixnorix.pair.data

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.ixnorix.pair.data.model.ExportPayload
import ru.ixnorix.pair.data.model.PrivacyInfo
import ru.ixnorix.pair.data.model.Questionnaire
import ru.ixnorix.pair.data.model.QuestionnaireSubmission
import ru.ixnorix.pair.data.model.ReportState
import ru.ixnorix.pair.data.model.SessionInfo
import ru.ixnorix.pair.data.model.StartSessionInput
import ru.ixnorix.pair.data.remote.PairApiClient
import ru.ixnorix.pair.data.remote.PairApiException
import ru.ixnorix.pair.data.remote.dto.StartRequestDto
import ru.ixnorix.pair.data.remote.dto.SubmitRequestDto
import ru.ixnorix.pair.session.InMemoryAuthVault
import ru.ixnorix.pair.session.InMemorySessionVault
import ru.ixnorix.pair.session.NoActiveSessionException
import ru.ixnorix.pair.session.SessionSecrets

class DefaultPairRepository(
    private val api: PairApiClient = PairApiClient(),
    private val vault: InMemorySessionVault = InMemorySessionVault(),
    private val authVault: InMemoryAuthVault = InMemoryAuthVault(),
) : PairRepository {
    /**
     * Held only by start and deleteCurrentSession, so the existing-session check and the store, or
     * the delete and the clear, act as one step. clearLocalSession and withCurrentSession do not
     * take it.
     */
    private val lifecycleMutex = Mutex()

    override fun currentSession(): SessionInfo? = vault.currentSession()

    override suspend fun privacy(): PrivacyInfo = api.privacy().toModel()

    override suspend fun start(input: StartSessionInput): SessionInfo = lifecycleMutex.withLock {
        if (vault.hasActiveSession) throw ActiveSessionExistsException()
        val normalized = input.normalized()
        // The auth token may be null, and the request is still sent with it.
        val response = api.start(StartRequestDto(normalized.mode.wireValue, normalized.name, normalized.pairCode, normalized.consentProcessing, normalized.consentSensitive), authVault.tokenOrNull())
        val secrets = response.toSecrets()
        vault.store(secrets)
        secrets.info
    }

    override suspend fun questionnaire(): Questionnaire = withCurrentSession { secrets ->
        api.items(secrets.info.sessionId, secrets.accessToken).toModel()
    }

    override suspend fun submit(submission: QuestionnaireSubmission) {
        submission.validate()
        withCurrentSession { secrets ->
            val accepted = api.submit(
                sessionId = secrets.info.sessionId,
                accessToken = secrets.accessToken,
                request = SubmitRequestDto(submission.answers, submission.domains.mapValues { it.value.toDto() }),
            )
            // A response whose body reports not ok becomes a protocol failure tagged with status
            // 200, so callers see an error instead of a silent success.
            if (!accepted.ok) throw PairApiException.ProtocolFailure(200, "Pair не подтвердил сохранение профиля")
        }
    }

    override suspend fun report(): ReportState = withCurrentSession { secrets ->
        api.report(secrets.info.sessionId, secrets.accessToken).toModel()
    }

    /**
     * Export authenticates with the management token, as delete does, while questionnaire, submit
     * and report use the access token.
     */
    override suspend fun export(): ExportPayload = withCurrentSession { secrets ->
        api.export(secrets.info.sessionId, secrets.managementToken).toModel()
    }

    override suspend fun deleteCurrentSession(): Unit = lifecycleMutex.withLock {
        val secrets = vault.requireSecrets()
        try {
            api.deleteSession(secrets.info.sessionId, secrets.managementToken)
        } catch (_: PairApiException.NotFound) {
            // Already gone on the server; only the local copy needs clearing.
        } catch (error: PairApiException.Unauthorized) {
            // The rejected secrets are cleared before rethrowing. NotFound instead falls through
            // to the ordinary clear below.
            vault.clear(secrets.info.sessionId)
            throw error
        }
        vault.clear(secrets.info.sessionId)
    }

    /**
     * Bypasses both the mutex and the server, and returns whatever the vault reports.
     */
    override fun clearLocalSession(): Boolean = vault.clear()

    private suspend fun <T> withCurrentSession(block: suspend (SessionSecrets) -> T): T {
        val secrets = vault.requireSecrets()
        val value = try {
            block(secrets)
        } catch (error: PairApiException.Unauthorized) {
            // Both errors clear by the id captured before the call, not by whatever session is
            // current now.
            vault.clear(secrets.info.sessionId); throw error
        } catch (error: PairApiException.NotFound) {
            vault.clear(secrets.info.sessionId); throw error
        }
        // The session may have been cleared or replaced while the block was running.
        if (vault.currentSession()?.sessionId != secrets.info.sessionId) throw NoActiveSessionException()
        return value
    }
}
