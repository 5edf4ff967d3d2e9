/*
 * Holds at most one session credential set in process memory, with volatile reads that take no
 * lock and writes guarded by a lock. Unlike the authentication vault, it refuses a store while a
 * session is active. A caller must clear it first, optionally by id, before storing another.
 */
package ru.ixnorix.pair.session

import ru.ixnorix.pair.data.model.SessionInfo

/**
 * Process-local owner of the current credentials. The field is not
 * persisted.
 */
class InMemorySessionVault {
    @Volatile
    private var active: SessionSecrets? = null
    private val lock = Any()

    val hasActiveSession: Boolean get() = active != null

    /**
     * Metadata for the still-live process-local session. Tokens remain
     * behind [secrets].
     */
    fun currentSession(): SessionInfo? = active?.info

    internal fun secrets(): SessionSecrets? = active
    internal fun requireSecrets(): SessionSecrets = active ?: throw NoActiveSessionException()

    internal fun store(secrets: SessionSecrets) {
        synchronized(lock) {
            // Throws IllegalStateException if a session is already held, so a second store never
            // silently replaces live credentials.
            check(active == null) { "An active Pair session must be deleted or explicitly cleared before replacement" }
            active = secrets
        }
    }

    /**
     * Clears the vault. When [expectedSessionId] is supplied the operation is an
     * atomic compare-and-delete that only clears a session with that id.
     */
    fun clear(expectedSessionId: String? = null): Boolean = synchronized(lock) {
        val current = active ?: return@synchronized false
        // A null expectedSessionId clears whatever is held, while a mismatched id leaves the vault
        // untouched and returns false.
        if (expectedSessionId != null && current.info.sessionId != expectedSessionId) return@synchronized false
        active = null
        true
    }
}
