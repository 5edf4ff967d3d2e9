package ru.ixnorix.pair.session

import ru.ixnorix.pair.data.model.SessionInfo

/** Token material is kept together with its session metadata. */
data class SessionSecrets(
    val info: SessionInfo,
    val accessToken: String,
    val managementToken: String,
)
