/*
 * Decodes a draft-save reply; absent fields default to unaccepted with no draft.
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable
data class DraftSaveResult(
    val accepted: Boolean = false,
    val draft: DetailedDraft? = null,
)
