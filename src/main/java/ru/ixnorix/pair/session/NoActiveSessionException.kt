/*
 * Signals that no session credentials are held in process memory.
 */
package ru.ixnorix.pair.session

class NoActiveSessionException : IllegalStateException(
    "The in-memory Pair session is unavailable; start a new session",
)
