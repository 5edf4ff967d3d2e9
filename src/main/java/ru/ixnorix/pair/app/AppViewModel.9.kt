/*
 * Holds the app's current screen and the pair's photos, wishes and today-hint flag as state flows,
 * and talks to the pair backend through one API client. Photos and wishes for a pair load in the
 * background. Changes to the user's own photo show locally at once and are then sent to the
 * server, with send errors dropped. Setup reads the pair's state from the server, hands it to the
 * setup flow and then switches the screen. A consent request is built only from a complete, ready
 * set of legal documents.
 */
package ru.ixnorix.pair.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.ixnorix.pair.app.net.LegalDocuments
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairConsentRequest

// ── ViewModel ────────────────────────────────────────────────────────────────

class AppViewModel(application: Application) : AndroidViewModel(application) {

    private val api = PairAppApi()
    private val _screen: MutableStateFlow<AppScreen>

    private val setup: SetupFlow

    private val _photos: MutableStateFlow<PairPhotos>
    private val _wishes: MutableStateFlow<Set<String>>
    val wishes: StateFlow<Set<String>>

    private val _todayHint: MutableStateFlow<Boolean>
    val todayHint: StateFlow<Boolean>

    private fun loadPhotos(pairId: String) {
        viewModelScope.launch {
            // Ошибка любой загрузки не фатальна: недоступное фото остаётся пустым.
            val onb = runCatching { api.onboarding(pairId) }.getOrNull() ?: return@launch
            // The user's own photo is requested only when onboarding says one exists; a failed
            // request also yields null.
            val myFrame = if (onb.me.hasPhoto) runCatching { api.photo(pairId, onb.me.memberId) }.getOrNull() else null
            val partnerFrame = onb.partner?.takeIf { it.hasPhoto }
                ?.let { runCatching { api.photo(pairId, it.memberId) }.getOrNull() }
            // Пара могла смениться, пока шла загрузка.
            if (pairId() == pairId) {
                // A photo that the member lacks or that failed to load is written as null, which
                // clears any frame shown before.
                _photos.value = PairPhotos(mine = myFrame, partner = partnerFrame)
                _wishes.value = onb.me.wishes.toSet()
            }
        }
    }

    /** Загрузить свою фотографию. */
    fun setMyPhoto(jpeg: ByteArray) {
        // With no current pair, nothing changes either locally or on the server.
        val id = pairId() ?: return
        _photos.update { it.copy(mine = jpeg) }
        viewModelScope.launch {
            // Фото уже показано локально; ошибка отправки игнорируется.
            runCatching { api.uploadPhoto(id, jpeg) }
        }
    }

    /** Убрать свою фотографию. */
    fun deleteMyPhoto() {
        val id = pairId() ?: return
        // The photo is cleared locally before the server call, and a failed delete is ignored, so
        // local and server state can then differ.
        _photos.update { it.copy(mine = null) }
        viewModelScope.launch {
            runCatching { api.deletePhoto(id) }
        }
    }

    // ── Wishes ───────────────────────────────────────────────────────────────

    fun todayHintShown() { _todayHint.value = false }

    // ── Setup ────────────────────────────────────────────────────────────────

    /** Загружает состояние пары и переключает на экран настройки. */
    private suspend fun startSetup(pairId: String, joining: Boolean) {
        val pairState = api.pairState(pairId)
        // The setup flow is started before the screen switches, so the setup screen opens with
        // loaded state; if pairState throws, neither step happens and the exception reaches the
        // caller.
        setup.start(pairState, joining)
        _screen.value = AppScreen.Setup
    }

    fun setupHaveCode() {
        val pairId = setup.ui.value.pairId
        // A blank pair id from the setup state becomes null in the entry state.
        setEntry(EntryState(step = EntryStep.INVITE_CODE, joining = true, pairId = pairId.takeIf(String::isNotBlank)))
    }

    /**
     * Собирает запрос согласий из версий и хешей юридических документов.
     * Null, если документы не готовы, неполны или текст AI-раскрытия пуст.
     */
    private fun legalRequest(legal: LegalDocuments?): PairConsentRequest? {
        val terms = legal?.terms
        val privacy = legal?.personalDataConsent
        val ai = legal?.aiDisclosure
        // Every version and hash of all three documents must be non-null and the AI text
        // non-blank; if any one is missing, the result is null.
        if (legal == null || !legal.ready || terms?.version == null || terms.sha256 == null ||
            privacy?.version == null || privacy.sha256 == null ||
            ai?.version == null || ai.sha256 == null || ai.text.isNullOrBlank()) {
            return null
        }
        // Name and phone are empty and AI personal-data consent is false here, while terms, AI
        // agent and personal-data terms are set to true.
        return PairConsentRequest(
            displayName = "",
            phone = "",
            agreeTerms = true,
            aiAgent = true,
            aiPersonalDataConsent = false,
            personalDataTerms = true,
            termsVersion = terms.version,
            termsSha256 = terms.sha256,
            personalDataVersion = privacy.version,
            personalDataSha256 = privacy.sha256,
            aiDisclosureVersion = ai.version,
            aiDisclosureSha256 = ai.sha256,
        )
    }

}
