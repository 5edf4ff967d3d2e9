/*
 * Runs email sign-in from a view model, keeping progress in an entry state that is read with
 * entry() and written back as a modified copy through setEntry. Each action checks its input
 * first, marks the state as loading, then makes the network call through api in a viewModelScope
 * coroutine. A successful call either hands off to afterSignIn or moves to the next EntryStep, and
 * a failure clears loading and stores an error message. Only the code step needs an earlier call:
 * a code request that supplied the challengeId.
 */
package ru.ixnorix.pair.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.ixnorix.pair.analytics.PairAnalytics
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairOfflineError

class AppViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * One client instance serves every request this view model makes.
     */
    internal val api = PairAppApi()

    fun acceptInvite() {
        // Captured before launching, so the offline fallback uses the sign-in flag as it was when
        // the call started.
        val entry = entry()
        viewModelScope.launch {
            val looksSignedIn = try {
                api.me()
                true
            } catch (e: PairOfflineError) {
                // Offline: rely on the cached sign-in state.
                entry.signedIn
            } catch (e: Exception) {
                // Any failure other than being offline counts as signed out and leads to the email
                // step.
                false
            }
            if (looksSignedIn) {
                afterSignIn(entry)
            } else {
                setEntry(entry.copy(step = EntryStep.EMAIL))
            }
        }
    }

    fun requestCode(email: String) {
        PairAnalytics.report("onb_login", mapOf("method" to "email"))
        val trim = email.trim()
        if (!EMAIL.matches(trim)) {
            setEntry(entry().copy(emailDraft = trim, error = "Проверьте адрес почты"))
            return
        }
        setEntry(entry().copy(loading = true, error = null, emailDraft = trim))
        viewModelScope.launch {
            try {
                val r = api.startEmailLogin(trim)
                // Re-reads the state after the request, so changes made while it ran are kept.
                setEntry(entry().copy(
                    step = EntryStep.CODE,
                    challengeId = r.challengeId,
                    resendAvailableAt = System.currentTimeMillis(),
                    loading = false,
                ))
            } catch (e: PairOfflineError) {
                setEntry(entry().copy(loading = false, error = "Нет соединения. Попробуйте ещё раз."))
            } catch (e: PairApiError) {
                val msg = when (e.status) {
                    429 -> "Слишком много попыток. Подождите 10 минут."
                    else -> "Не получилось отправить письмо. Попробуйте позже."
                }
                setEntry(entry().copy(loading = false, error = msg))
            }
        }
    }

    fun verifyCode(code: String) {
        val e0 = entry()
        // Without a challenge id no code was requested, so this returns with no state change.
        val cid = e0.challengeId ?: return
        // Accepts exactly six digits, so "123456" passes while "12345" returns silently.
        if (!code.matches(Regex("^\\d{6}$"))) return
        setEntry(e0.copy(loading = true, error = null))
        viewModelScope.launch {
            try {
                api.verifyEmailCode(cid, code)
                afterSignIn(entry().copy(loading = false))
            } catch (e: PairOfflineError) {
                setEntry(entry().copy(loading = false, error = "Нет соединения. Попробуйте ещё раз."))
            } catch (e: PairApiError) {
                val msg = when (e.status) {
                    410 -> "Код устарел. Запросите новый."
                    429 -> "Слишком много попыток. Запросите новый код."
                    else -> "Код не подошёл. Проверьте цифры из письма."
                }
                setEntry(entry().copy(loading = false, error = msg))
            }
        }
    }

    /** Parses an email sign-in link and, if it is valid, completes the login with it. */
    fun completeEmailLink(link: String): Boolean {
        // An unparseable link leaves the state untouched and returns false.
        val parsed = EmailLink.parse(link, "https://links.example") ?: return false
        setEntry(entry().copy(loading = true, error = null))
        viewModelScope.launch {
            try {
                api.verifyEmailLogin(parsed.challengeId, parsed.token)
                afterSignIn(entry().copy(loading = false))
            } catch (e: Exception) {
                setEntry(
                    entry().copy(
                        loading = false,
                        step = EntryStep.EMAIL,
                        error = "Ссылка устарела. Запросите новый код."
                    )
                )
            }
        }
        // True only means the link was accepted; the login result arrives later through the state.
        return true
    }

    companion object {
        private val EMAIL = Regex("^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$")
    }
}
