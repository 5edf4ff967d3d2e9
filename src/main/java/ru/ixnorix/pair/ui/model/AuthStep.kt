/*
 * Names the three auth steps; AuthUiState starts at Phone.
 */
package ru.ixnorix.pair.ui.model

enum class AuthStep {
    Phone,
    Code,
    Legal
}
