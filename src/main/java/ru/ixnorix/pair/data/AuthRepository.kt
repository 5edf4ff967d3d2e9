/*
 * Declares the authentication contract: suspending calls that fetch config, start and verify a
 * phone challenge, read account status, record consent to two document versions and log out, plus
 * two non-suspending calls that read or clear the local session.
 */
package ru.ixnorix.pair.data

import ru.ixnorix.pair.data.model.AuthConfig
import ru.ixnorix.pair.data.model.AuthSessionInfo
import ru.ixnorix.pair.data.model.AuthStatus
import ru.ixnorix.pair.data.model.PhoneChallenge

interface AuthRepository {
    suspend fun config(): AuthConfig
    suspend fun startPhone(phone: String): PhoneChallenge
    suspend fun verifyPhone(challengeId: String, code: String): AuthSessionInfo
    suspend fun me(): AuthStatus
    suspend fun acceptances(
        termsAccepted: Boolean,
        processingAccepted: Boolean,
        termsVersion: String,
        processingVersion: String,
    ): AuthStatus
    suspend fun logout()
    fun currentSession(): AuthSessionInfo?
    fun clearLocalAuth(): Boolean
}
