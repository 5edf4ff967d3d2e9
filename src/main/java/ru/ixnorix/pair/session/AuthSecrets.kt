/*
 * Pairs authentication session metadata with its token as one immutable value.
 */
package ru.ixnorix.pair.session

import ru.ixnorix.pair.data.model.AuthSessionInfo

data class AuthSecrets(
    val info: AuthSessionInfo,
    val authToken: String,
)
