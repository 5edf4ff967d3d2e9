/*
 * Holds at most one authentication token set in process memory. Readers take metadata or the token
 * straight from a volatile field without locking. Stores and clears go through one shared lock, so
 * a conditional clear cannot interleave with a store.
 */
package ru.ixnorix.pair.session

import ru.ixnorix.pair.data.model.AuthSessionInfo

/**
 * Process-local owner of the current token set. The token set is
 * paired and replaced as one immutable value and has no persistent
 * representation.
 */
class InMemoryAuthVault {
    @Volatile
    private var active: AuthSecrets? = null
    private val lock = Any()

    val hasActiveSession: Boolean
        get() = active != null

    /** Metadata for the still-live process-local authentication context. */
    fun currentSession(): AuthSessionInfo? = active?.info

    internal fun tokenOrNull(): String? = active?.authToken

    /**
     * Throws NoActiveAuthSessionException when nothing is stored, for callers that cannot go on
     * without a token.
     */
    internal fun requireSecrets(): AuthSecrets = active ?: throw NoActiveAuthSessionException()

    internal fun store(secrets: AuthSecrets) {
        // Replaces any existing set without checking that the previous one was cleared.
        synchronized(lock) { active = secrets }
    }

    /**
     * Clears the vault. A non-null [expectedToken] makes this an atomic
     * compare-and-delete operation that only clears when the stored token matches.
     */
    fun clear(expectedToken: String? = null): Boolean = synchronized(lock) {
        // Returns false and leaves the vault unchanged when it is already empty or when the stored
        // token differs from expectedToken.
        val current = active ?: return@synchronized false
        if (expectedToken != null && current.authToken != expectedToken) return@synchronized false
        active = null
        true
    }
}
