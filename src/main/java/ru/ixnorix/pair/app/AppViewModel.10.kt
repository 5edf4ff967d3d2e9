/*
 * Ends the user's session, deletes the account or deletes the current pair, then sends the UI back
 * to a starting screen. Each action runs in viewModelScope and calls the server through api. It
 * then clears the cookies, keys in the "pair_app" preferences and the flows the UI observes.
 * Offline and server errors go back to the caller as user-facing text.
 */
package ru.ixnorix.pair.app

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.webkit.CookieManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import ru.ixnorix.pair.app.net.AccountPair
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairOfflineError

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val api = PairAppApi()
    /**
     * Drafts, unsent queues and the last pair id all live in this one file, so sign-out can remove
     * them by key prefix.
     */
    private val prefs: SharedPreferences =
        application.getSharedPreferences("pair_app", Context.MODE_PRIVATE)

    private val _screen: MutableStateFlow<AppScreen>

    private val _tab = MutableStateFlow(Tab.TODAY)

    private val _daily = MutableStateFlow(DailyUi())

    private val _myPairs = MutableStateFlow<List<AccountPair>>(emptyList())

    /**
     * Logout and cookie clearing are each wrapped in runCatching, so the local cleanup still runs
     * if the server call fails.
     */
    fun signOut() {
        viewModelScope.launch {
            runCatching { api.logout() }
            runCatching { CookieManager.getInstance().removeAllCookies(null); CookieManager.getInstance().flush() }
            // This is read before the editor removes the key. With an id, forgetPair does the
            // reset; without one, the daily, test and map state and the tab are reset directly.
            val lastPairId = prefs.getString("last_pair_id", null)
            // The editor is not applied yet when prefs.all is read, so the prefixed keys are still
            // listed, and one apply commits all the removals.
            prefs.edit().remove("last_pair_id").remove("offline_day").also { ed ->
                // Drop locally stored drafts and unsent queues
                prefs.all.keys.filter { key ->
                    key.startsWith("daily_draft_") || key.startsWith("daily_pending_") || key.startsWith("together_pending_")
                }.forEach(ed::remove)
            }.apply()
            together.reset()
            if (lastPairId != null) forgetPair(lastPairId)
            else {
                _daily.value = DailyUi()
                test.reset()
                map.reset()
                _tab.value = Tab.TODAY
            }
            _screen.value = AppScreen.Entry(withAuthConfig(EntryState()))
        }
    }

    /**
     * On success the callback also receives the confirmation text. A status of 401 or 403 selects
     * the re-login message.
     */
    fun deleteAccount(onError: (String) -> Unit) {
        viewModelScope.launch {
            try {
                api.deleteAccount()
                // This runs before the editor removes last_pair_id, because the id is read from
                // that key.
                prefs.getString("last_pair_id", null)?.let(::forgetPair)
                prefs.edit()
                    .also { ed -> prefs.all.keys.filter { key -> key.startsWith("daily_draft_") || key.startsWith("daily_pending_") || key.startsWith("together_pending_") }.forEach(ed::remove) }
                    .remove("last_pair_id").remove("pending_invite_code").remove("offline_day").apply()
                together.reset()
                runCatching { CookieManager.getInstance().removeAllCookies(null); CookieManager.getInstance().flush() }
                _myPairs.value = emptyList()
                _screen.value = AppScreen.Entry(withAuthConfig(EntryState()))
                onError("Аккаунт удалён.")
            } catch (_: PairOfflineError) {
                onError("Нет соединения. Проверьте интернет и попробуйте ещё раз.")
            } catch (e: PairApiError) {
                onError(if (e.status == 401 || e.status == 403) "Нужно заново войти в аккаунт, чтобы подтвердить удаление." else "Не получилось удалить аккаунт. Попробуйте ещё раз.")
            }
        }
    }

    fun deletePair(onError: (String) -> Unit) {
        // With no current pair, nothing is launched and no callback fires. A 403 or 428 selects
        // the re-login message.
        val pairId = pairId() ?: return
        viewModelScope.launch {
            try {
                api.deletePair(pairId)
                forgetPair(pairId)
                _screen.value = AppScreen.Closed
            } catch (_: PairOfflineError) {
                onError("Нет соединения. Проверьте интернет и попробуйте ещё раз.")
            } catch (e: PairApiError) {
                onError(if (e.status == 403 || e.status == 428) "Нужно заново войти в аккаунт, чтобы подтвердить удаление." else "Не получилось удалить. Попробуйте ещё раз.")
            }
        }
    }
}
