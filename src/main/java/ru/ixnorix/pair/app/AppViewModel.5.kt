/*
 * Runs the app's entry screen and social sign-in, and keeps the home screen's pair data in step
 * with the server. All UI state lives in one screen flow holding either an Entry or a Home value.
 * entry() and setEntry() read and replace the Entry state, so each sign-in step writes back an
 * immutable copy. Social sign-in has two halves: startSocial gets an authorization URL and
 * publishes it to the browser flow, and completeSocialLink later handles the returning link,
 * verifies it and then calls afterSignIn. One-shot values stay set until the UI calls
 * browserOpened or joinedSeen.
 */
package ru.ixnorix.pair.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.ixnorix.pair.analytics.PairAnalytics
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairState
import ru.ixnorix.pair.product.ProductWebNavigationPolicy

// This file shows part of the AppViewModel class: the entry and social sign-in flow,
// and the helpers that read and update the entry state. Members declared in other parts
// that this code uses:
//   private suspend fun afterSignIn(entry: EntryState)
//   private fun pairId(): String
//   companion object
class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val api = PairAppApi()

    private val _screen = MutableStateFlow<AppScreen>(
        AppScreen.Entry(EntryState())
    )
    val screen: StateFlow<AppScreen> = _screen

    /**
     * Holds a URL waiting to be opened. It stays set until browserOpened clears it, so a new
     * collector would receive the same URL again.
     */
    private val _browserUrl = MutableStateFlow<String?>(null)

    /** Одноразовый кадр после вступления партнёра в пару: (имя партнёра, пол). */
    private val _joinedNotice = MutableStateFlow<Pair<String, String>?>(null)
    val joinedNotice: StateFlow<Pair<String, String>?> = _joinedNotice
    fun joinedSeen() { _joinedNotice.value = null }

    private fun applyPair(pairId: String, s: PairState) {
        // Updates for another pair, or any that arrive while the Home screen is not showing, are
        // dropped.
        if (pairId() != pairId) return
        val cur = _screen.value
        if (cur !is AppScreen.Home) return
        Reminders.setPartnerJoined(getApplication(), s.partnerJoined)
        Reminders.setPartnerName(getApplication(), s.partnerDisplayName, s.partnerGender)
        // The notice fires only when partnerJoined changes from false to true. Later updates with
        // the flag already true leave it alone, and a blank name falls back to a default label.
        if (!cur.pair.partnerJoined && s.partnerJoined) {
            val n = s.partnerDisplayName.ifBlank { "Партнёр" }
            _joinedNotice.value = n to s.partnerGender
        }
        _screen.value = cur.copy(pair = s)
    }

    // ── Вход / онбординг ─────────────────

    private suspend fun withAuthConfig(s: EntryState): EntryState {
        // If the auth config fails, the earlier flags are kept and the step goes on. A catalog
        // failure leaves legal null, so the next call fetches it again.
        val withFlags = try {
            val cfg = api.authConfig()
            s.copy(yandexEnabled = cfg.yandexEnabled, vkEnabled = cfg.vkEnabled)
        } catch (_: Throwable) { s }
        // Тексты согласий подгружаются, только если их ещё нет.
        if (withFlags.legal != null) return withFlags
        return withFlags.copy(legal = try { api.catalog().legalDocuments } catch (_: Throwable) { null })
    }

    /** Вход через соцсеть. Без согласия на обработку данных сайт входа не открывается. */
    fun startSocial(provider: String) {
        // Unknown providers are ignored without any message.
        if (provider != "yandex" && provider != "vk") return
        if (!entry().personalDataConsent) {
            setEntry(entry().copy(
                legalError = "Отметьте согласие - без него мы не сможем создать аккаунт."
            ))
            return
        }
        val name = if (provider == "vk") "VK ID" else "Яндекс ID"
        val enabled = if (provider == "vk") entry().vkEnabled else entry().yandexEnabled
        if (!enabled) {
            setEntry(entry().copy(legalError = "Вход через $name сейчас не работает. Войдите по почте - это минута."))
            return
        }
        // Clears both error fields before the request so that old messages disappear while it
        // loads.
        setEntry(entry().copy(socialLoading = true, socialError = null, legalError = null))
        PairAnalytics.report("onb_login", mapOf("method" to provider))
        viewModelScope.launch {
            try {
                val out = api.startSocial(provider)
                val url = out.authorizeUrl
                // A missing URL, or one the policy does not accept as social authorization, is
                // treated as a failure. Only an accepted URL reaches the browser flow.
                if (url == null || !ProductWebNavigationPolicy.isSocialAuthorization(url)) {
                    setEntry(entry().copy(socialLoading = false, socialError = "Вход через $name сейчас недоступен."))
                    return@launch
                }
                setEntry(entry().copy(socialLoading = false))
                _browserUrl.value = url
            } catch (_: Exception) {
                setEntry(entry().copy(socialLoading = false, socialError = "Вход через $name сейчас недоступен."))
            }
        }
    }
    fun browserOpened() { _browserUrl.value = null }

    /** Возврат по ссылке соцвхода: сервер проверяет challengeId и токен, затем выполняется вход. */
    fun completeSocialLink(link: String): Boolean {
        // Returns false for links that do not parse as social returns, so the caller can handle
        // them another way. A true result means verification continues asynchronously.
        val out = EmailLink.parseSocial(link, "https://app.duo.example") ?: return false
        setEntry(entry().copy(socialLoading = true, socialError = null))
        viewModelScope.launch {
            try {
                api.verifySocial(out.provider, out.challengeId, out.token)
                afterSignIn(entry().copy(socialLoading = false))
            } catch (e: Exception) {
                // Any verification failure sends the user back to the EMAIL step with an error.
                setEntry(entry().copy(
                    step = EntryStep.EMAIL, socialLoading = false,
                    socialError = "Не получилось войти. Попробуйте ещё раз."
                ))
            }
        }
        return true
    }

    /**
     * Outside the entry screen this returns a default EntryState, so copies made from it start
     * from default values.
     */
    private fun entry(): EntryState = (_screen.value as? AppScreen.Entry)?.state ?: EntryState()

    private fun setEntry(s: EntryState) {
        // prevStep is null when coming from a non-entry screen, so the first setEntry after Home
        // always reports a view. setEntry also replaces a Home screen with Entry.
        val prevStep = (_screen.value as? AppScreen.Entry)?.state?.step
        _screen.value = AppScreen.Entry(s)
        // Просмотр шага отправляется в аналитику только при смене шага.
        if (prevStep != s.step) {
            PairAnalytics.report("onb_view", mapOf("step" to s.step.name.lowercase(Locale.ROOT)))
        }
    }

    fun entryStart() {
        // Clears err, toast and socialError and sets started. Moving to EMAIL from a different
        // step sends one onb_view event.
        setEntry(entry().copy(step = EntryStep.EMAIL, err = null, toast = null, socialError = null, started = true))
    }

}
