package ru.ixnorix.pair.app.net

/**
 * Raised when a pair-API call fails because the device is offline; wraps the
 * original transport exception as its cause.
 */
internal class PairOfflineError(cause: Throwable) : Exception(cause)
