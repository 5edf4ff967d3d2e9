/*
 * Signals that no authentication token set is held in memory.
 */
package ru.ixnorix.pair.session

class NoActiveAuthSessionException : IllegalStateException(
    "The in-memory Pair authentication session is unavailable; sign in again",
)
