/*
 * Runs a pair questionnaire from loading through screens, autosave, conflict handling and
 * submission, with all visible state kept in one MutableStateFlow of TestUi. Public actions update
 * that state at once and launch network work on the injected scope. Every edit goes through
 * changed(), which writes a local copy to SharedPreferences and keeps at most one server save loop
 * running. submit and keepPrivate join that loop before sending, so the latest draft is pushed
 * first. pairId is read on each call, and every action that needs it does nothing when it returns
 * null.
 */
package ru.ixnorix.pair.app

import android.content.SharedPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import ru.ixnorix.pair.app.net.DetailedDraft
import ru.ixnorix.pair.app.net.DetailedSubmitRequest
import ru.ixnorix.pair.app.net.DraftSaveRequest
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairOfflineError

class TestFlow(
    private val api: PairAppApi,
    private val prefs: SharedPreferences,
    private val scope: CoroutineScope,
    private val pairId: () -> String?,
    private val onSubmitted: () -> Unit,
) {
    /**
     * ignoreUnknownKeys lets a stored draft with extra fields still decode; other decode failures
     * are swallowed by runCatching in load.
     */
    private val json = Json { ignoreUnknownKeys = true }
    private val _ui = MutableStateFlow(TestUi()); val ui: StateFlow<TestUi> = _ui.asStateFlow()
    private var advanceJob: Job? = null
    private var saveJob: Job? = null
    /**
     * changed() sets this on every edit, and each pass of the save loop clears it before pushing,
     * so an edit made during a push causes one more pass. A conflict clears it to end the loop.
     */
    private var savePending = false
    /**
     * True when C6_satisfaction has an answer and the extra check has not been shown yet;
     * checkSafe uses it to route through CHECK once before submitting.
     */
    val intimacyCheck get() = !_ui.value.intimacyChecked && _ui.value.answers.containsKey("C6_satisfaction")

    /**
     * The key includes the pair id, so drafts of different pairs never overwrite each other.
     */
    private fun draftKey(pair: String) = "test_v6_draft_$pair"

    /**
     * With quiet set, the busy flag and error messages are suppressed. then runs only after a
     * successful v6 load, never on the legacy path or on failure. Any other version string or a
     * missing schema replaces the whole state with a fresh LEGACY TestUi and drops local answers.
     */
    fun load(quiet: Boolean = false, then: (() -> Unit)? = null) {
        val pair = pairId() ?: return
        if (!quiet) _ui.update { it.copy(busy = true, error = null) }
        scope.launch {
            try {
                val q = api.detailedQuestionnaire(pair)
                val schema = q.schema
                if (q.version != "pair_detailed_70_two_axes_v6" || schema == null) {
                    _ui.update { TestUi(questionnaire = q, stage = TestStage.LEGACY, submitted = q.selfSubmitted) }
                    return@launch
                }
                // A missing or corrupt local draft becomes null, leaving chooseDraft to pick from
                // the server draft.
                val local = runCatching { prefs.getString(draftKey(pair), null)?.let { json.decodeFromString(DetailedDraft.serializer(), it) } }.getOrNull()
                val draft = V6Rules.chooseDraft(local, q.draft, q.version)
                val answers = V6Rules.clean(schema, draft?.answers.orEmpty())
                // The screen count depends on the cleaned answers and is used to clamp the saved
                // index. For example, draft index 12 with 10 screens gives 9, and 0 screens gives
                // coerceIn(0, 0) = 0.
                val count = V6Rules.screens(schema, answers).size
                val sphere = q.sensitiveDomain
                // SENSITIVE_WAIT is chosen when this user has consented but sensitive collection
                // is not open yet and the selection is not locked.
                _ui.update {
                    it.copy(
                        busy = false, error = null, questionnaire = q,
                        stage = if (sphere.selfConsented && !sphere.collecting && !sphere.selectionLocked) TestStage.SENSITIVE_WAIT else TestStage.INTRO,
                        answers = answers,
                        index = (draft?.questionIndex ?: 0).coerceIn(0, (count - 1).coerceAtLeast(0)),
                        revision = draft?.revision ?: 0, conflict = null, submitted = q.selfSubmitted,
                    )
                }
                then?.invoke()
            } catch (error: PairApiError) {
                // A quiet reload that fails keeps the current screen and shows no error.
                _ui.update { it.copy(busy = false, error = if (quiet) null else loadError(error)) }
            } catch (_: PairOfflineError) {
                _ui.update { it.copy(busy = false, error = if (quiet) null else "Нет соединения. Проверьте интернет и попробуйте ещё раз.") }
            }
        }
    }

    /**
     * Status 402 gets the purchase message, and every other API error gets the generic retry text.
     */
    private fun loadError(error: PairApiError) =
        if (error.status == 402) "Тест откроется вместе с Картой пары: купите разбор для двоих в Карте или оформите «Вдвоём» на год." else "Тест не загрузился. Попробуйте ещё раз."

    /**
     * After sending consent, the questionnaire is fetched again so the sensitiveDomain flags come
     * from the server. Any exception, not only API errors, shows the retry message.
     */
    fun setConsent(checked: Boolean) {
        val pair = pairId() ?: return
        val questionnaire = _ui.value.questionnaire ?: return
        _ui.update { it.copy(busy = true, notice = null) }
        scope.launch {
            try {
                api.sensitiveConsent(pair, checked, questionnaire.sensitiveDomain.consentDocument)
                val q = api.detailedQuestionnaire(pair)
                _ui.update { it.copy(busy = false, questionnaire = q) }
            } catch (_: Exception) { _ui.update { it.copy(notice = "Не удалось сохранить выбор. Попробуйте ещё раз.", busy = false) } }
        }
    }

    /**
     * The busy guard blocks starting while a non-quiet load is running. A fresh fetch first checks
     * whether the sensitive sphere is still waiting; skipSphere lets the user go past that wait.
     * After detailedStart, a second fetch picks up the post-start schema.
     */
    fun start(skipSphere: Boolean = false) {
        val pair = pairId() ?: return
        if (_ui.value.busy) return
        _ui.update { it.copy(notice = null, busy = true) }
        scope.launch {
            try {
                val fresh = api.detailedQuestionnaire(pair)
                val sphere = fresh.sensitiveDomain
                if (!skipSphere && sphere.selfConsented && !sphere.collecting && !sphere.selectionLocked) {
                    _ui.update { it.copy(busy = false, questionnaire = fresh, stage = TestStage.SENSITIVE_WAIT) }
                    return@launch
                }
                api.detailedStart(pair)
                val q = api.detailedQuestionnaire(pair)
                // Seed answers from onboarding only when nothing has been answered yet
                val seed = if (_ui.value.answers.isNotEmpty()) emptyMap() else runCatching { V6Rules.fromOnboarding(api.onboarding(pair).pair) }.getOrDefault(emptyMap())
                _ui.update { current ->
                    val schema = q.schema
                    // In seed + current.answers the right side wins on equal keys, so existing
                    // answers override onboarding ones. Without a schema the answers stay as they
                    // are, the screen list is empty and the index clamps to 0.
                    val answers = schema?.let { V6Rules.clean(it, seed + current.answers) } ?: current.answers
                    val screens = schema?.let { V6Rules.screens(it, answers) } ?: emptyList()
                    // Only when starting from the first screen with seeded answers does the test
                    // jump to the first screen the seed leaves open.
                    val first = if (seed.isNotEmpty() && current.index == 0) V6Rules.firstOpen(screens, seed.keys) else current.index
                    current.copy(
                        questionnaire = q, answers = answers, index = first.coerceIn(0, (screens.size - 1).coerceAtLeast(0)),
                        stage = TestStage.SCREEN, busy = false,
                    )
                }
                // Seeded answers are saved right away, so the draft contains them before the user
                // edits anything.
                if (seed.isNotEmpty()) changed()
            } catch (error: PairApiError) {
                _ui.update { it.copy(busy = false, notice = if (error.code == "partner_test_requires_purchase") "Тест для Карты пары откроется после покупки разбора для двоих - купить может любой из вас. Вопрос дня и колоды уже доступны." else "Не получилось начать. Попробуйте ещё раз.") }
            } catch (_: PairOfflineError) {
                _ui.update { it.copy(busy = false, notice = "Нет соединения. Проверьте интернет и попробуйте ещё раз.") }
            }
        }
    }

    /**
     * A failed withdrawal is ignored, and a full non-quiet load always follows to refresh the
     * state.
     */
    fun withdrawSphere() {
        val pair = pairId() ?: return
        scope.launch { runCatching { api.sensitiveConsent(pair, false, null) }; load() }
    }

    /**
     * Nothing happens without a schema and a current screen. Cleaning after the merge can drop
     * answers the new value makes invalid. Auto-advance waits 400 ms, replaces any pending
     * advance, and moves on only if the stage is still SCREEN and the index equals the one
     * captured here, so back or pause during the delay stops the jump.
     */
    fun answer(itemId: String, value: JsonElement) {
        val current = _ui.value
        val schema = current.schema ?: return
        val screen = current.screens.getOrNull(current.index) ?: return
        val answers = V6Rules.clean(schema, current.answers + (itemId to value))
        val auto = V6Rules.autoAdvance(screen)
        _ui.update { it.copy(answers = answers, justAnswered = auto) }
        changed()
        if (auto) {
            advanceJob?.cancel()
            advanceJob = scope.launch {
                delay(400)
                val latest = _ui.value
                if (latest.stage == TestStage.SCREEN && latest.index == current.index) next()
            }
        }
    }

    fun expandDecision() = _ui.update { it.copy(expandDecision = true) }
    /**
     * An incomplete screen blocks the move. Leaving the last screen goes to CHECK and resets
     * intimacyChecked; only moving between screens triggers a save.
     */
    fun next() {
        val current = _ui.value
        val screen = current.screens.getOrNull(current.index) ?: return
        if (!V6Rules.complete(screen, current.answers)) return
        if (current.index < current.screens.lastIndex) _ui.update { it.copy(index = it.index + 1, justAnswered = false, expandDecision = false) }.also { changed() }
        else _ui.update { it.copy(stage = TestStage.CHECK, justAnswered = false, intimacyChecked = false) }
    }

    /**
     * Returns false for stages it does not handle, so the caller can fall back to its own back
     * behaviour, and true otherwise. On the first screen it returns to INTRO instead of moving the
     * index.
     */
    fun back(): Boolean {
        advanceJob?.cancel()
        return when (_ui.value.stage) {
            TestStage.SCREEN -> if (_ui.value.index == 0) _ui.update { it.copy(stage = TestStage.INTRO, justAnswered = false) } else _ui.update { it.copy(index = it.index - 1, justAnswered = false, expandDecision = false) }.also { changed() }
            TestStage.CHECK, TestStage.CHECK_UNSURE, TestStage.CHECK_SUPPORT -> _ui.update { it.copy(stage = TestStage.SCREEN, intimacyChecked = false) }
            else -> return false
        }.let { true }
    }

    fun pause() { advanceJob?.cancel(); _ui.update { it.copy(stage = TestStage.INTRO, justAnswered = false) } }
    /**
     * With C6_satisfaction answered, the first call shows CHECK again with intimacyChecked set;
     * the next call finds intimacyCheck false and submits.
     */
    fun checkSafe() {
        if (intimacyCheck) _ui.update { it.copy(stage = TestStage.CHECK, intimacyChecked = true) } else submit()
    }

    fun checkUnsure() = _ui.update { it.copy(stage = TestStage.CHECK_UNSURE) }
    fun checkNo() = _ui.update { it.copy(stage = TestStage.CHECK_SUPPORT) }
    fun continueShared() = checkSafe()

    /**
     * mustDeclineSphere is read before launching, so later state changes do not affect it. The
     * draft save finishes first. When declining, consent is withdrawn, the C6 answer is removed
     * locally and the server draft revision is adopted. Any failure stops before submit.
     */
    fun keepPrivate() {
        val pair = pairId() ?: return
        val mustDeclineSphere = _ui.value.answers.containsKey("C6_satisfaction")
        _ui.update { it.copy(busy = true, notice = null) }
        scope.launch {
            try {
                saveJob?.join()
                if (mustDeclineSphere) {
                    api.sensitiveConsent(pair, false, null)
                    val q = api.detailedQuestionnaire(pair)
                    _ui.update { current ->
                        val answers = current.answers - "C6_satisfaction"
                        current.copy(questionnaire = q, answers = answers, revision = q.draft?.revision ?: current.revision)
                    }
                }
                api.sharingPause(pair)
                _ui.update { it.copy(busy = false) }
                submit()
            } catch (_: Exception) { _ui.update { it.copy(busy = false, notice = "Не удалось сохранить паузу. Попробуйте ещё раз; совместная отправка не выполнена.") } }
        }
    }

    /**
     * Nothing is saved without a questionnaire, during a conflict, or after this user has
     * submitted. The local copy is written on every edit, but a new loop starts only when none is
     * active.
     */
    private fun changed() {
        val pair = pairId() ?: return
        val current = _ui.value
        if (current.questionnaire == null || current.conflict != null || current.questionnaire?.selfSubmitted == true) return
        storeLocal(pair); savePending = true
        if (saveJob?.isActive == true) return
        // Keep pushing while new edits arrive during a save
        saveJob = scope.launch { while (savePending) { savePending = false; pushDraft(pair) } }
    }

    private fun localDraft(current: TestUi) = DetailedDraft(
        version = current.questionnaire?.version.orEmpty(),
        revision = current.revision, questionIndex = current.index, answers = current.answers,
    )

    /**
     * apply() writes to disk asynchronously; the in-memory prefs value updates at once.
     */
    private fun storeLocal(pair: String) = prefs.edit().putString(draftKey(pair), json.encodeToString(DetailedDraft.serializer(), localDraft(_ui.value))).apply()
    private suspend fun pushDraft(pair: String) {
        val current = _ui.value
        if (current.conflict != null) return
        // Saves are optimistic: with revision 3 the request carries baseRevision 3 and revision 4.
        // The server's returned revision is preferred when it sends one.
        val request = DraftSaveRequest(current.questionnaire?.version.orEmpty(), baseRevision = current.revision, revision = current.revision + 1, questionIndex = current.index, answers = current.answers)
        _ui.update { it.copy(save = SaveState.SAVING) }
        try {
            val response = api.saveDetailedDraft(pair, request)
            _ui.update { it.copy(save = SaveState.SAVED, revision = response.draft?.revision ?: request.revision) }
            storeLocal(pair)
        } catch (error: PairApiError) {
            val server = api.draftFrom(error)
            // Only a 409 with a known conflict code and a readable server draft enters CONFLICT
            // and stops the loop. Every other failure marks the save OFFLINE and keeps the local
            // copy.
            if (error.status == 409 && error.code in V6Rules.CONFLICT_CODES && server != null) { savePending = false; _ui.update { it.copy(stage = TestStage.CONFLICT, save = SaveState.IDLE, conflict = DraftConflict(localDraft(it), server)) } }
            else _ui.update { it.copy(save = SaveState.OFFLINE) }
        } catch (_: PairOfflineError) { _ui.update { it.copy(save = SaveState.OFFLINE) } }
    }

    /**
     * The revision always becomes the server's, so the next push is based on it. Keeping the
     * server draft only refreshes the local copy, while keeping the local draft pushes it again
     * through changed().
     */
    fun resolveConflict(useServer: Boolean) {
        val conflict = _ui.value.conflict ?: return
        val schema = _ui.value.schema ?: return
        val chosen = if (useServer) conflict.server else conflict.local
        val answers = V6Rules.clean(schema, chosen.answers)
        _ui.update { current ->
            val count = V6Rules.screens(schema, answers).size
            current.copy(stage = TestStage.INTRO, answers = answers, index = chosen.questionIndex.coerceIn(0, (count - 1).coerceAtLeast(0)), revision = conflict.server.revision, conflict = null, save = if (useServer) SaveState.SAVED else current.save)
        }
        if (!useServer) changed() else pairId()?.let(::storeLocal)
    }

    /**
     * Waits for any running save, then sends the current answers. Success clears the local draft
     * and resets the state to a submitted questionnaire without a draft. stale_questionnaire wipes
     * the draft and reloads. Other failures return to SCREEN with the answers and local copy kept.
     */
    fun submit() {
        val pair = pairId() ?: return
        val questionnaire = _ui.value.questionnaire ?: return
        _ui.update { it.copy(busy = true, notice = null) }
        scope.launch {
            try {
                saveJob?.join()
                api.submitDetailed(pair, DetailedSubmitRequest(questionnaire.version, answers = _ui.value.answers))
                prefs.edit().remove(draftKey(pair)).apply()
                _ui.value = TestUi(questionnaire = questionnaire.copy(draft = null, selfSubmitted = true), submitted = true)
                onSubmitted()
            } catch (error: PairApiError) {
                if (error.status == 409 && error.code == "stale_questionnaire") { prefs.edit().remove(draftKey(pair)).apply(); _ui.value = TestUi(notice = "Тест обновился - начните его заново, пожалуйста."); load() }
                else _ui.update { it.copy(stage = TestStage.SCREEN, busy = false, notice = "Не удалось отправить ответы. Они сохранены: проверьте соединение и попробуйте ещё раз.") }
            } catch (_: PairOfflineError) { _ui.update { it.copy(stage = TestStage.SCREEN, busy = false, notice = "Нет соединения. Ответы сохранены - отправьте, когда появится сеть.") } }
        }
    }

    /**
     * Cancels a pending auto-advance and replaces the whole state with an empty TestUi.
     */
    fun reset() { advanceJob?.cancel(); _ui.value = TestUi() }
}
