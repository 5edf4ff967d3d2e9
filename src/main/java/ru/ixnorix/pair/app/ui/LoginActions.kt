/*
 * Bundles consent, email and social callbacks with two provider flags that default to false.
 */
package ru.ixnorix.pair.app.ui

class LoginActions(
    val onConsent: (Boolean) -> Unit,
    val onEmail: () -> Unit,
    val onSocial: (String) -> Unit,
    val yandex: Boolean = false,
    val vk: Boolean = false,
)
