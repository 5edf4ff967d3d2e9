/*
 * Runs the sign-in and invite flow by copying the current EntryState with a new step, error or
 * flags, and also reloads data after a payment. Every handler reads the state with entry() and
 * writes it back with setEntry(), so each change builds on the latest state, including the writes
 * made after a network call returns. A cleaned pair code goes from openInviteLink to
 * previewInvite. It is saved under PENDING_INVITE_KEY while the screen is Starting, or after the
 * server preview succeeds. It is removed again on sign-out, on skip, when it is the user's own
 * code, or on a 404.
 */
package ru.ixnorix.pair.app

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.ixnorix.pair.app.net.AccountPair
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairOfflineError

/**
 * Preference key for an invite code kept for later. Every path that drops the invite removes it,
 * so an old code does not come back.
 */
const val PENDING_INVITE_KEY = "pending_invite_code"

class AppViewModel(application: Application) : AndroidViewModel(application) {
    val api = PairAppApi()
    val prefs: SharedPreferences
    private val screen: StateFlow<AppScreen>
    private val map: MapFlow
    private val together: TogetherFlow
    private val _myPairs: MutableStateFlow<List<AccountPair>>

    /**
     * Consent is required. Without it only consentError is set and the step does not change. The
     * EMAIL step is reached with creating false when joining by invite and true otherwise.
     */
    fun entryEmail() {
        val e = entry()
        if (!e.personalDataConsent) {
            setEntry(e.copy(consentError = "Отметьте согласие - без него мы не сможем создать аккаунт."))
            return
        }
        setEntry(e.copy(
            step = EntryStep.EMAIL,
            error = null,
            creating = !e.joining,
        ))
    }

    /**
     * Plain sign-in clears joinCode, inviter and creating, so no invite data carries into the
     * email step.
     */
    fun entrySignIn() {
        setEntry(entry().copy(step = EntryStep.EMAIL, joinCode = null, inviter = null, error = null, creating = false))
    }

    /** К вводу кода приглашения. */
    fun entryHaveCode() { setEntry(entry().copy(step = EntryStep.INVITE_CODE, error = null)) }

    fun chooseCreate() {
        setEntry(entry().copy(step = EntryStep.CONSENT, joinCode = null, error = null, creating = true))
    }

    /** Выйти из аккаунта. */
    fun entrySignOut() {
        // runCatching swallows logout failures, so the pending code is still removed and the state
        // still resets to EMAIL when offline.
        viewModelScope.launch {
            runCatching { api.logout() }
            prefs.edit().remove(PENDING_INVITE_KEY).apply()
            setEntry(withAuthConfig(EntryState(step = EntryStep.EMAIL)))
        }
    }

    /** Пропустить приглашение: отложенный код забывается. */
    fun entryNotNow() {
        // The pending code is removed before the branching, so every exit below forgets it. A
        // signed-in user gets a fresh CHOOSE state that keeps only legal and signedIn. Everyone
        // else gets ONBOARDING with only the yandex and vk flags kept.
        prefs.edit().remove(PENDING_INVITE_KEY).apply()
        val e = entry()
        if (e.returnHome) { start(); return }
        // Уже вошёл - скип ведёт к выбору.
        if (e.signedIn) {
            setEntry(EntryState(step = EntryStep.CHOOSE, legal = e.legal, signedIn = true))
            return
        }
        setEntry(
            EntryState(
                step = EntryStep.ONBOARDING, yandexEnabled = e.yandexEnabled, vkEnabled = e.vkEnabled,
            )
        )
    }

    /**
     * ONBOARDING, CHOOSE, ABOUT and UNDER_AGE ignore back. EMAIL and CONSENT go back to
     * JOIN_PREVIEW while joining. SWITCH goes through entryNotNow, so it also forgets the pending
     * code.
     */
    fun entryBack() {
        val e = entry()
        when (e.step) {
            EntryStep.ONBOARDING, EntryStep.CHOOSE -> {}
            EntryStep.EMAIL ->
                setEntry(e.copy(step = if (e.joining) EntryStep.JOIN_PREVIEW else EntryStep.ONBOARDING, error = null))
            EntryStep.CODE -> setEntry(e.copy(step = EntryStep.EMAIL, error = null))
            EntryStep.SWITCH -> entryNotNow()
            EntryStep.CONSENT -> setEntry(e.copy(
                step = if (e.joining) EntryStep.JOIN_PREVIEW else EntryStep.CHOOSE, error = null
            ))
            EntryStep.PHOTO -> setEntry(e.copy(step = EntryStep.ABOUT, error = null))
            EntryStep.GENDER -> setEntry(e.copy(step = EntryStep.PHOTO, error = null))
            EntryStep.INVITE_CODE -> {
                if (e.returnHome) { start(); return }
                setEntry(e.copy(
                    step = if (e.signedIn) EntryStep.CHOOSE else EntryStep.ONBOARDING,
                    error = null,
                ))
            }
            EntryStep.JOIN_PREVIEW -> {
                // When the preview was reached with returnHome set, back works like skip and drops
                // the code.
                if (e.returnHome) { entryNotNow(); return }
                setEntry(e.copy(step = EntryStep.INVITE_CODE, error = null))
            }
            EntryStep.ABOUT, EntryStep.UNDER_AGE -> {}
        }
    }

    /** Возврат из оплаты: проверить заказ и перезагрузить данные. */
    fun paymentReturned(failed: Boolean = false) {
        // The order is checked first, then together, map (with true) and the pair are reloaded.
        together.checkOrder(failed)
        together.load()
        map.load(true)
        refreshPair()
    }

    /** Код из ссылки: пока приложение запускается, чистый код откладывается до конца запуска. */
    fun openInviteLink(rawCode: String) {
        val code = cleanPairCode(rawCode)
        // A code that cleanPairCode rejects is still passed to previewInvite in its raw form,
        // which then shows the 8-character error on the INVITE_CODE step.
        if (code == null) {
            previewInvite(rawCode)
            return
        }
        // While the screen is Starting, the clean code is only stored and no preview request is
        // made here.
        if (screen.value is AppScreen.Starting) {
            prefs.edit().putString(PENDING_INVITE_KEY, code).apply()
            return
        }
        previewInvite(code)
    }

    /** Проверка кода приглашения на сервере и переход к его предпросмотру. */
    fun previewInvite(rawCode: String) {
        // Coming from Home, enterPartnerCode() runs before the code is checked.
        if (screen.value is AppScreen.Home) {
            enterPartnerCode()
        }
        val code = cleanPairCode(rawCode)
        if (code == null) {
            setEntry(entry().copy(step = EntryStep.INVITE_CODE, error = "Проверьте код: в нём 8 букв и цифр."))
            return
        }
        // busy is set before the request and cleared on every outcome below.
        setEntry(entry().copy(busy = true, error = null))
        viewModelScope.launch {
            try {
                // Свой же код пары присоединиться не даёт.
                if (_myPairs.value.any { it.pairCode == code }) {
                    prefs.edit().remove(PENDING_INVITE_KEY).apply()
                    setEntry(entry().copy(
                        step = EntryStep.INVITE_CODE,
                        busy = false,
                        error = "Это код вашей пары. Отправьте его партнёру - присоединиться по нему должен второй человек, со своей почтой.",
                    ))
                    return@launch
                }
                val preview = api.invitePreview(code)
                // The code is saved only after a successful preview. A name the user already typed
                // takes priority over suggestedName, and if both are missing the name is empty.
                prefs.edit().putString(PENDING_INVITE_KEY, code).apply()
                val state = entry()
                val prefillName = entry().prefillName.ifBlank { preview.suggestedName ?: "" }
                setEntry(state.copy(
                    step = EntryStep.JOIN_PREVIEW,
                    joinCode = code,
                    inviter = preview.inviterName,
                    busy = false,
                    expiresAt = preview.expiresAt,
                    prefillName = prefillName,
                    inviteExpired = false,
                ))
            } catch (e: PairOfflineError) {
                setEntry(entry().copy(
                    step = EntryStep.INVITE_CODE,
                    busy = false,
                    error = "Нет соединения. Попробуйте ещё раз.",
                ))
            } catch (e: PairApiError) {
                // A 404 outside the INVITE_CODE step, for example from a link, shows the preview
                // as expired with joinCode null. A 404 on the INVITE_CODE step shows an error
                // message instead.
                if (entry().step != EntryStep.INVITE_CODE && e.status == 404) {
                    setEntry(entry().copy(
                        step = EntryStep.JOIN_PREVIEW,
                        joinCode = null,
                        busy = false,
                        inviteExpired = true,
                    ))
                    prefs.edit().remove(PENDING_INVITE_KEY).apply()
                    return@launch
                }
                // A 429 shows the wait message and any other status shows the general message.
                // Only a 404 also removes the pending code; other failures keep it.
                setEntry(entry().copy(
                    step = EntryStep.INVITE_CODE,
                    busy = false,
                    error = if (e.status == 429) {
                        "Слишком много попыток. Подождите 10 минут."
                    } else {
                        "Код не подошёл. Проверьте буквы и цифры. Если код старый или по нему уже присоединились - попросите партнёра отправить новый."
                    },
                ))
                if (e.status == 404) {
                    prefs.edit().remove(PENDING_INVITE_KEY).apply()
                }
            }
        }
    }
}
