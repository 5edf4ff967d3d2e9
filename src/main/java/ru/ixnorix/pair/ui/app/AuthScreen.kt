/*
 * Renders a three-step phone sign-in flow (phone number, SMS code, legal consents) from one
 * AuthUiState, picking the step body from state.step. Every widget only reads state and forwards
 * user input to AuthCallbacks. Nothing here advances steps or validates input: step changes and
 * the canContinue flag come from whoever supplies the state. All steps share one submit callback,
 * onContinue, whose effect depends on the current step. While isSubmitting is true, inputs,
 * secondary buttons and back navigation are disabled so nothing changes mid-request.
 */
package ru.ixnorix.pair.ui.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import ru.ixnorix.pair.ui.model.AuthCallbacks
import ru.ixnorix.pair.ui.model.AuthStep
import ru.ixnorix.pair.ui.model.AuthUiState

/**
 * Wraps the current step in the shared scaffold and passes null instead of onBack while
 * isSubmitting is true, so no back action is given to the scaffold during a request.
 */
@Composable
fun AuthScreen(
    state: AuthUiState,
    callbacks: AuthCallbacks,
    modifier: Modifier = Modifier,
) {
    PairScreenScaffold(
        title = "Без пароля",
        onBack = callbacks.onBack.takeUnless { state.isSubmitting },
        modifier = modifier,
    ) {
        when (state.step) {
            AuthStep.Phone -> PhoneEntry(state = state, callbacks = callbacks)
            AuthStep.Code -> CodeEntry(state = state, callbacks = callbacks)
            AuthStep.Legal -> LegalAcceptances(state = state, callbacks = callbacks)
        }
    }
}

@Composable
private fun PhoneEntry(
    state: AuthUiState,
    callbacks: AuthCallbacks,
) {
    PairScreenTitle(
        title = "Войдите по номеру телефона",
        body = "Отправим одноразовый код на российский номер. Пароль придумывать и запоминать не нужно.",
    )
    // The "+7" prefix is display-only and is not part of the text passed to onPhoneChanged. The
    // field shows state.phoneDigits exactly as the state holds it.
    OutlinedTextField(
        value = state.phoneDigits,
        onValueChange = callbacks.onPhoneChanged,
        modifier = Modifier.fillMaxWidth(),
        enabled = !state.isSubmitting,
        singleLine = true,
        label = { Text("Телефон") },
        placeholder = { Text("+79990000000") },
        prefix = { Text("+7") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
        supportingText = {
            Text("Принимаем только российские мобильные номера. Формат подставится автоматически.")
        },
    )
    PairCard {
        Text(
            text = "На следующем шаге нужно отдельно подтвердить возраст и принять условия использования.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    PairInlineError(state.errorMessage)
    // Only the label changes while submitting. Whether the button can be clicked comes from
    // state.canContinue alone, so blocking a second submit depends on that flag.
    PairPrimaryButton(
        text = if (state.isSubmitting) "Отправляем код…" else "Получить код",
        onClick = callbacks.onContinue,
        enabled = state.canContinue,
    )
}

@Composable
private fun CodeEntry(
    state: AuthUiState,
    callbacks: AuthCallbacks,
) {
    // Falls back to a generic prompt when phoneHint is null. For example, a hint of "+7 999 ***"
    // gives "Код отправлен на +7 999 ***."
    PairScreenTitle(
        title = "Введите код из SMS",
        body = state.phoneHint?.let { "Код отправлен на $it." }
            ?: "Введите шестизначный код подтверждения.",
    )
    // NumberPassword brings up a digit keyboard, and PasswordVisualTransformation masks each typed
    // character on screen. state.code itself holds the plain text.
    OutlinedTextField(
        value = state.code,
        onValueChange = callbacks.onCodeChanged,
        modifier = Modifier.fillMaxWidth(),
        enabled = !state.isSubmitting,
        singleLine = true,
        label = { Text("Код") },
        placeholder = { Text("123456") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        visualTransformation = PasswordVisualTransformation(),
        supportingText = { Text("Шесть цифр из SMS.") },
    )
    // The cooldown notice appears only when retryAfterSeconds is non-null. A value of 0 still
    // shows, reading "через 0 сек".
    state.retryAfterSeconds?.let { seconds ->
        Text(
            text = "Новый код можно запросить не раньше чем через $seconds сек. Если номер неверный, вернитесь назад.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    PairInlineError(state.errorMessage)
    PairPrimaryButton(
        text = if (state.isSubmitting) "Проверяем код…" else "Подтвердить номер",
        onClick = callbacks.onContinue,
        enabled = state.canContinue,
    )
    // This button does not consult retryAfterSeconds. Its enabled state depends on isSubmitting
    // alone, so it can be pressed while the cooldown notice is shown.
    PairOutlinedButton(
        text = "Отправить код ещё раз",
        onClick = callbacks.onResendCode,
        enabled = !state.isSubmitting,
    )
}

@Composable
private fun LegalAcceptances(
    state: AuthUiState,
    callbacks: AuthCallbacks,
) {
    // LocalUriHandler is read here in the composable body because the onClick lambdas below run
    // outside composition, where CompositionLocals cannot be read.
    val uriHandler = LocalUriHandler.current
    PairScreenTitle(
        title = "Один понятный шаг перед началом",
        body = "Подтвердите возраст и правила сервиса. Согласие на аналитику будет отдельным и необязательным на следующем экране.",
    )
    PairCard {
        // There are two independent checkboxes, each bound to its own flag and callback. Each
        // label ends with its document version, so the user sees which version they are accepting.
        PairConsentRow(
            checked = state.ageAndTermsAccepted,
            text = "Мне исполнилось 18 лет. Я принимаю Условия использования и понимаю, что Pair даёт информационный результат для самостоятельного обсуждения, а не медицинское, психологическое или юридическое заключение и не гарантирует конкретный результат." +
                state.termsVersion.versionSuffix(),
            onCheckedChange = callbacks.onAgeAndTermsChanged,
            enabled = !state.isSubmitting,
        )
        PairConsentRow(
            checked = state.processingAccepted,
            text = "Даю отдельное согласие на обработку данных, необходимых для входа, формирования и хранения результата. SMS-провайдер получает только номер телефона и служебные данные доставки кода — без ответов и результата." +
                state.processingVersion.versionSuffix(),
            onCheckedChange = callbacks.onProcessingChanged,
            enabled = !state.isSubmitting,
        )
    }
    // Each document link button is shown only when its URL is present, and clicking it hands the
    // URL to the platform's URI handler.
    state.termsUrl?.let { url ->
        PairOutlinedButton(
            text = "Открыть условия использования",
            onClick = { uriHandler.openUri(url) },
            enabled = !state.isSubmitting,
        )
    }
    state.processingUrl?.let { url ->
        PairOutlinedButton(
            text = "Открыть согласие на обработку данных",
            onClick = { uriHandler.openUri(url) },
            enabled = !state.isSubmitting,
        )
    }
    Text(
        text = "Текст условий и политики: legal.example. Отметки сохраняются сервером вместе с действующими версиями документов и временем принятия.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    PairInlineError(state.errorMessage)
    PairPrimaryButton(
        text = if (state.isSubmitting) "Сохраняем согласия…" else "Принять и продолжить",
        onClick = callbacks.onContinue,
        enabled = state.canContinue,
    )
}

/**
 * Turns a version such as "2" into " (версия 2)" and null into an empty string, so a missing
 * version leaves the consent text unchanged.
 */
private fun String?.versionSuffix(): String =
    this?.let { " (версия $it)" }.orEmpty()
