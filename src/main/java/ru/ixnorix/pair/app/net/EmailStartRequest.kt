/*
 * Serializable request body that carries only the email address, under the key "email".
 */
package ru.ixnorix.pair.app.net

import kotlinx.serialization.Serializable

@Serializable data class EmailStartRequest(val email: String)
