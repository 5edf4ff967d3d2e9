package ru.ixnorix.pair.app.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Конфиг страницы логина: какие способы входа включены, плюс ссылки на условия
 * использования и политику конфиденциальности.
 */
@Serializable
data class AuthConfig(
    @SerialName("email_enabled") val emailEnabled: Boolean = false,
    @SerialName("yandex_enabled") val yandexEnabled: Boolean = false,
    @SerialName("vk_enabled") val vkEnabled: Boolean = false,
    @SerialName("terms_url") val termsUrl: String? = null,
    @SerialName("privacy_url") val privacyUrl: String? = null,
)
