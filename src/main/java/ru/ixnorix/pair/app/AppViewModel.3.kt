/*
 * Loads the account's pairs through the network client and picks an active one using a pair id
 * remembered in private preferences. It then merges that pair's onboarding profile and photo into
 * an entry-form state. Fetched pairs are kept in a state flow. Starting partner-code entry builds
 * a fresh entry state from the pair the home screen shows.
 */
package ru.ixnorix.pair.app

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import ru.ixnorix.pair.app.net.AccountPair
import ru.ixnorix.pair.app.net.PairAppApi

class AppViewModel(application: Application) : AndroidViewModel(application) {
    private val api = PairAppApi()
    private val prefs: SharedPreferences = application.getSharedPreferences("pair_app_ui", Context.MODE_PRIVATE)

    val screen: StateFlow<AppScreen>
    private val _myPairs = MutableStateFlow<List<AccountPair>>(emptyList())

    // Fills the entry state from the user's pairs, onboarding profile and photo.
    private suspend fun joinContext(state: EntryState): EntryState {
        // Any network failure counts as having no pairs, so the state is returned unchanged.
        val pairs = runCatching { api.accountPairs().pairs }.getOrDefault(emptyList())
        if (pairs.isEmpty()) return state
        _myPairs.value = pairs
        val lastId = prefs.getString("last_pair_id", null)
        // Only pairs with fewer than two members can still be joined or replaced.
        val availableForJoin = pairs.filter { it.members < 2 }
        // An explicit id wins, then the remembered pair if still joinable, then the sole joinable
        // pair; two joinable pairs with neither remembered give null.
        val replaceId = state.replacePairId
            ?: availableForJoin.firstOrNull { it.pairId == lastId }?.pairId
            ?: availableForJoin.singleOrNull()?.pairId
        // The list is non-empty here, so first() cannot throw.
        val active = pairs.firstOrNull { it.pairId == lastId } ?: pairs.first()
        val pairState = runCatching { api.pairState(active.pairId) }.getOrNull()
        val me = runCatching { api.onboarding(active.pairId).me }.getOrNull()
        // "1990-05-17" becomes Triple(1990, 5, 17); any other shape gives null, keeping the
        // existing birth.
        val birth = me?.birthDate?.split("-")?.mapNotNull { it.toIntOrNull() }?.takeIf { it.size == 3 }
            ?.let { Triple(it[0], it[1], it[2]) }
        val photo = if (me?.hasPhoto == true) {
            runCatching { api.photo(active.pairId, me.memberId) }.getOrNull()
        } else {
            null
        }
        val resolvedName = me?.displayName?.takeIf { it.isNotBlank() }
            ?: pairState?.displayName
            ?: ""
        return state.copy(
            personalDataConsent = state.personalDataConsent || resolvedName.isNotBlank(),
            replacePairId = replaceId,
            displayName = resolvedName.ifBlank { state.prefillName },
            gender = me?.gender?.takeIf { it == "male" || it == "female" } ?: pairState?.gender ?: state.prefillGender,
            birth = birth ?: state.birth,
            photo = photo ?: state.photo,
            joinRequested = true,
            hasPair = true,
        )
    }

    fun enterPartnerCode() {
        val current = screen.value as? AppScreen.Home
        val activePair = current?.pair
        // Only a pair whose partner hasn't joined yet is offered for replacement.
        val replacePairId = activePair?.takeIf { !it.partnerJoined }?.pairId
        setEntry(
            EntryState(
                step = EntryStep.INVITE_CODE,
                joinRequested = true,
                hasPair = activePair != null,
                replacePairId = replacePairId,
                displayName = activePair?.displayName ?: "",
                gender = activePair?.gender,
            )
        )
    }
}
