/*
 * An IllegalStateException subtype with a fixed message, so it takes no constructor arguments.
 */
package ru.ixnorix.pair.data

class ActiveSessionExistsException : IllegalStateException(
    "Delete or explicitly clear the current in-memory Pair session before starting another",
)
