/*
 * Runs a step-by-step pair setup wizard: it picks a step order for a new pair or for joining one,
 * publishes the current screen as a StateFlow, and keeps the current step per pair in
 * SharedPreferences so an interrupted setup can resume. start must run first; it seeds the UI,
 * then loads server answers and access in a coroutine. Answer methods update the UI at once and go
 * through save, which calls the API and then advance. advance applies the branching and skip rules
 * and calls either go or finish. finish marks the pair done, clears the resume keys and hands the
 * pair id to onDone.
 */
package ru.ixnorix.pair.app

import android.content.SharedPreferences
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.ixnorix.pair.analytics.PairAnalytics
import ru.ixnorix.pair.app.net.OnboardingMeRequest
import ru.ixnorix.pair.app.net.OnboardingPairRequest
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairAppApi
import ru.ixnorix.pair.app.net.PairState

/**
 * Мастер настройки пары: ведёт по шагам, сохраняет ответы на сервере и запоминает
 * текущий шаг, чтобы продолжить после перерыва.
 */
class SetupFlow(
    private val api: PairAppApi,
    private val prefs: SharedPreferences,
    private val scope: CoroutineScope,
    private val onDone: (pairId: String) -> Unit,
) {
    /**
     * Single source of the screen state; every change goes through value or update, so collectors
     * of ui see each one.
     */
    private val _ui = MutableStateFlow(SetupUi())
    val ui: StateFlow<SetupUi> = _ui.asStateFlow()

    /** Порядок шагов: при присоединении к паре — короткий, начиная с обзора ответов. */
    private fun order(joining: Boolean): List<SetupStep> =
        if (joining) {
            // Joining order: a step missing from this list, such as PAUSE, gives indexOf -1 in
            // advance, so next becomes 0 and the flow lands on REVIEW.
            listOf(
                SetupStep.REVIEW,
                SetupStep.WISHES,
                SetupStep.NOTIFY,
                SetupStep.MAILING,
                SetupStep.PAYWALL,
            )
        } else {
            // New-pair order: LIVING sits right after STATUS, so the civil-status jump in advance
            // and back can test the neighbouring index directly.
            listOf(
                SetupStep.PAUSE,
                SetupStep.PARTNER_NAME,
                SetupStep.SINCE,
                SetupStep.STATUS,
                SetupStep.LIVING,
                SetupStep.CHILDREN,
                SetupStep.WISHES,
                SetupStep.INVITE,
                SetupStep.NOTIFY,
                SetupStep.MAILING,
                SetupStep.SOURCE,
                SetupStep.BEFORE_AFTER,
                SetupStep.PAYWALL,
            )
        }

    /**
     * Keys are a prefix plus the pair id, so each pair has its own done, step and joining flags.
     */
    fun done(pairId: String): Boolean = prefs.getBoolean(KEY_DONE + pairId, false)

    /**
     * A pair counts as interrupted when start or go has saved a step but finish, which removes
     * that key, has not run.
     */
    fun interrupted(pairId: String): Boolean = prefs.contains(KEY_STEP + pairId) && !done(pairId)

    /**
     * Returns false when start never ran for the pair, or after finish removed the key.
     */
    fun joiningOf(pairId: String): Boolean = prefs.getBoolean(KEY_JOINING + pairId, false)

    /** Шаги, на которые уже ответили раньше: на этом телефоне или, для источника, на сервере. */
    private var answeredBefore: Set<SetupStep> = emptySet()

    /** Шаги, которые показываются один раз на телефон. */
    private val oncePerPhone = setOf(
        SetupStep.WISHES,
        SetupStep.NOTIFY,
        SetupStep.MAILING,
        SetupStep.SOURCE,
        SetupStep.PAYWALL,
    )

    /**
     * Only a joining flow skips steps; for a new pair this always returns false. When joining,
     * WISHES is also skipped if wishes already came from the server, and MAILING if a choice is
     * already set.
     */
    private fun skipped(
        step: SetupStep,
        state: SetupUi,
    ): Boolean = when {
        // При присоединении к паре пропускаем шаги, на которые уже есть ответ.
        state.joining &&
            when (step) {
                SetupStep.WISHES -> state.wishes.isNotEmpty() || step in answeredBefore
                SetupStep.MAILING -> state.mailing != null || step in answeredBefore
                else -> step in answeredBefore
            } -> {
            true
            }
        else -> false
    }

    fun start(
        pair: PairState,
        joining: Boolean,
    ) {
        // Rebuilt on every start from the seen flags. These are keyed by step name only, not by
        // pair, so a step passed for one pair is skipped for any later pair on this phone.
        answeredBefore =
            oncePerPhone
                .filter { prefs.getBoolean(KEY_SEEN + it.name, false) }
                .toSet()
        // Fallback partner gender is the opposite of the user's own, used only when the server
        // sends no partnerGender; any other value gives null.
        val oppositeGender =
            when (pair.gender) {
                "male" -> "female"
                "female" -> "male"
                else -> null
            }
        // An unknown step name makes valueOf throw; runCatching turns that into null, so the flow
        // starts at the first step of the order.
        val saved =
            prefs
                .getString(KEY_STEP + pair.pairId, null)
                ?.let { runCatching { SetupStep.valueOf(it) }.getOrNull() }
        // Written before the UI is set, so interrupted() is true from the start; joining is stored
        // so joiningOf can restore the branch.
        prefs
            .edit()
            .putString(KEY_STEP + pair.pairId, (saved ?: order(joining).first()).name)
            .putBoolean(KEY_JOINING + pair.pairId, joining)
            .apply()
        // Replaces the whole state and drops answers from any earlier pair; server answers are
        // merged in later through update.
        _ui.value =
            SetupUi(
                pairId = pair.pairId,
                joining = joining,
                step = saved ?: order(joining).first(),
                partnerName = pair.partnerDisplayName,
                partnerGender = pair.partnerGender ?: oppositeGender,
                pairCode = pair.pairCode.orEmpty(),
                inviteExpires = pair.inviteExpiresAt,
            )
        // Both requests run one after the other in a single coroutine; the access request runs
        // even if onboarding fails.
        scope.launch {
            val pairId = pair.pairId
            // Only a date that splits into exactly three integers becomes since, e.g. "2020-05-17"
            // gives (2020, 5, 17); anything else sets since to null.
            runCatching { api.onboarding(pairId) }
                .onSuccess { d ->
                    val yp = d.pair.togetherSince?.split("-")?.mapNotNull { it.toIntOrNull() }?.takeIf { it.size == 3 }
                    // update merges into the latest state, so a step the user reached while the
                    // request ran is kept. mailing becomes "all" only when the server reports it
                    // granted; otherwise the local choice stays.
                    _ui.update { s ->
                        s.copy(
                            partnerName = d.pair.partnerName ?: d.partner?.displayName?.takeIf { it.isNotBlank() } ?: s.partnerName,
                            since = yp?.let { Triple(it[0], it[1], it[2]) },
                            status = d.pair.status,
                            living = d.pair.living,
                            children = d.pair.children,
                            wishes = d.me.wishes.toSet(),
                            mailing = if (d.me.mailing.granted) "all" else s.mailing,
                        )
                    }
                    // Источник уже указан — этот вопрос считаем отвеченным.
                    if (d.me.sourceAnswered) answeredBefore = answeredBefore + SetupStep.SOURCE
                    // Данные пары ещё пустые — подставляем последние ответы с этого телефона.
                    val pg = d.pair
                    // All four pair fields must be null; a single answer already on the server
                    // blocks prefill.
                    val allEmpty = pg.togetherSince == null &&
                        pg.status == null &&
                        pg.living == null &&
                        pg.children == null
                    // Prefill runs only while the user is still on REVIEW, so it never moves
                    // someone who has already gone further.
                    if (joining && allEmpty && _ui.value.step == SetupStep.REVIEW) prefill(pairId)
                }
            // Ошибка загрузки доступа игнорируется: access остаётся прежним.
            runCatching { api.together(pairId) }
                .onSuccess { t -> _ui.update { it.copy(access = t) } }
        }
    }

    /**
     * Copies the last answers given on this phone, stored by since, status, living and children,
     * into the new pair on the server. It then mirrors them into the UI and advances past REVIEW.
     */
    private suspend fun prefill(pairId: String) {
        val sinceS = prefs.getString(KEY_LAST_SINCE, null)
        val status = prefs.getString(KEY_LAST_STATUS, null)
        val living = prefs.getString(KEY_LAST_LIVING, null)
        val children = prefs.getString(KEY_LAST_CHILDREN, null)
        // Nothing stored on this phone, so no request is sent.
        if (sinceS == null && status == null && living == null && children == null) return
        // One request carries all four fields, with absent ones as null. On failure nothing
        // changes and REVIEW stays on screen.
        runCatching { api.onboardingPair(pairId, OnboardingPairRequest(togetherSince = sinceS, status = status, living = living, children = children)) }
            .onSuccess {
                // Checked again after the request, because the user may have left REVIEW while it
                // ran.
                if (_ui.value.step == SetupStep.REVIEW) {
                    val yp = sinceS?.split("-")?.mapNotNull { n -> n.toIntOrNull() }?.takeIf { it.size == 3 }
                    _ui.update { s ->
                        s.copy(
                            since = yp?.let { Triple(it[0], it[1], it[2]) },
                            status = status,
                            living = living,
                            children = children,
                        )
                    }
                    // From REVIEW, advance moves to the next step that is not skipped.
                    advance()
                }
            }
    }

    /** Переход на шаг: запоминаем его для продолжения и сбрасываем состояние экрана. */
    private fun go(step: SetupStep) {
        // Saved under the current pairId, so go relies on start having set it.
        prefs.edit().putString(KEY_STEP + _ui.value.pairId, step.name).apply()
        PairAnalytics.report("onb_view", mapOf("step" to step.name.lowercase()))
        // Clears the error, the confirm dialog and the saving flag, so none of them carries over
        // from the previous step.
        _ui.update { it.copy(step = step, error = null, confirmOpen = false, busy = false) }
    }

    /** Следующий шаг, с ветками и правилами пропуска. Если шаги кончились — завершаем. */
    private fun advance() {
        // One snapshot drives every decision below, including status and access.
        val s = _ui.value
        // A step opened through edit goes straight back to REVIEW instead of following the order.
        if (s.editingFromReview) {
            _ui.update { it.copy(editingFromReview = false) }
            return go(SetupStep.REVIEW)
        }
        // Шаги «раз на телефон» отмечаем пройденными.
        if (s.step in oncePerPhone) {
            // Marked when the step is left, so a later start counts it in answeredBefore.
            prefs.edit().putBoolean(KEY_SEEN + s.step.name, true).apply()
        }
        val list = order(s.joining)
        // indexOf gives -1 for a step outside this order, so next becomes 0.
        val from = list.indexOf(s.step)
        var next = from + 1
        // With status "civil", LIVING is jumped over. For a new pair on STATUS (index 3), next is
        // 4 (LIVING) and becomes 5 (CHILDREN).
        if (next < list.size && list[next] == SetupStep.LIVING && s.status == "civil") next++
        while (next < list.size && skipped(list[next], s)) next++
        if (next >= list.size) return finish()
        // При открытом доступе вместо пейвола показываем экран открытого доступа.
        val step =
            if (list[next] == SetupStep.PAYWALL && TogetherRules.open(s.access)) {
                // Shown in place of PAYWALL when TogetherRules.open reports open access.
                SetupStep.TOGETHER_OPEN
            } else {
                list[next]
            }
        // Reached only when access is not open.
        if (step == SetupStep.PAYWALL) {
            // access is still null if the together request has not finished or has failed; the
            // wizard then ends without a paywall.
            val access = s.access
            // Доступ неизвестен или пробный период недоступен — пейвол не показываем.
            if (access == null || !access.trialAvailable) return finish()
        }
        go(step)
    }

    /**
     * Undoes in priority order: an open confirm dialog first, then an edit from review, then one
     * step back in the order.
     */
    fun back() {
        val s = _ui.value
        when {
            // Only the dialog closes; the step stays.
            s.confirmOpen -> _ui.update { it.copy(confirmOpen = false) }
            s.editingFromReview -> {
                // go runs first and the edit flag is cleared afterwards.
                go(SetupStep.REVIEW)
                _ui.update { it.copy(editingFromReview = false) }
            }
            else -> {
                val list = order(s.joining)
                val from = list.indexOf(s.step)
                // Mirrors the civil jump in advance: from CHILDREN with status "civil", prev moves
                // from LIVING to STATUS. On the first step prev is -1 and nothing happens.
                var prev = from - 1
                if (prev >= 0 && list[prev] == SetupStep.LIVING && s.status == "civil") prev--
                if (prev >= 0) go(list[prev])
            }
        }
    }

    fun finish() {
        val pairId = _ui.value.pairId
        if (_ui.value.step in oncePerPhone) {
            prefs.edit().putBoolean(KEY_SEEN + _ui.value.step.name, true).apply()
        }
        // A paywall close is reported only when the real paywall, not the open-access screen, was
        // showing.
        if (_ui.value.step == SetupStep.PAYWALL && !TogetherRules.open(_ui.value.access)) {
            PairAnalytics.report("onb_paywall_close")
        }
        // The done flag is set and the resume keys removed in one edit, so interrupted() becomes
        // false. The phone-wide seen and last-answer keys stay.
        prefs
            .edit()
            .putBoolean(KEY_DONE + pairId, true)
            .remove(KEY_STEP + pairId)
            .remove(KEY_JOINING + pairId)
            .apply()
        // Runs right after apply queues the write; reads through this same prefs instance already
        // see the new values.
        onDone(pairId)
    }

    /**
     * Shared path for every answer. It captures the pair id now, sets saving, runs block, then
     * reports and advances. CancellationException is rethrown so the coroutine stops; any other
     * error becomes a message on screen.
     */
    private fun save(block: suspend (String) -> Unit) {
        val pairId = _ui.value.pairId
        _ui.update { it.copy(busy = true, error = null) }
        scope.launch {
            try {
                block(pairId)
                // The step is read after the request, so the report names whichever step is
                // current at that moment.
                PairAnalytics.report("onb_answer", mapOf("step" to _ui.value.step.name.lowercase()))
                advance()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Only PairApiError carries a code; any other exception gets the generic
                // connection message.
                val code = (e as? PairApiError)?.code
                _ui.update {
                    it.copy(
                        busy = false,
                        error =
                            when (code) {
                                "date_in_future" -> "Эта дата ещё не наступила."
                                "partner_already_joined" -> null
                                else -> "Не получилось сохранить. Проверьте соединение и попробуйте ещё раз."
                            },
                    )
                }
                // Партнёр уже присоединился — ошибку не показываем и идём дальше.
                if (code == "partner_already_joined") advance()
            }
        }
    }

    /** Переход дальше без ответа; пропуск некоторых шагов попадает в аналитику. */
    fun next() {
        // Skips of INVITE, NOTIFY and SOURCE are reported; other steps advance without a report.
        val s = _ui.value.step
        if (s in setOf(SetupStep.INVITE, SetupStep.NOTIFY, SetupStep.SOURCE)) {
            PairAnalytics.report("onb_skip", mapOf("step" to s.name.lowercase()))
        }
        advance()
    }

    /**
     * The push-permission result is only reported; it does not change the step order.
     */
    fun pushAnswered(granted: Boolean) {
        PairAnalytics.report("onb_push", mapOf("granted" to granted.toString()))
        advance()
    }

    fun partnerName(name: String) {
        // Collapses runs of whitespace into single spaces and cuts the result to 40 characters,
        // e.g. "  a   b " becomes "a b".
        val trimmed = name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString(" ").take(40)
        // Blank input does nothing: no UI change and no request.
        if (trimmed.isEmpty()) return
        _ui.update { it.copy(partnerName = trimmed) }
        save { pid -> api.onboardingPair(pid, OnboardingPairRequest(partnerName = trimmed)) }
    }

    fun since(
        year: Int,
        month: Int,
        day: Int,
    ) {
        _ui.update { it.copy(since = Triple(year, month, day)) }
        // Stored zero-padded, e.g. (2021, 3, 7) becomes "2021-03-07", the same form that start and
        // prefill parse back.
        prefs.edit().putString(KEY_LAST_SINCE, "%04d-%02d-%02d".format(year, month, day)).apply()
        save { pid -> api.onboardingPair(pid, OnboardingPairRequest(togetherSince = "%04d-%02d-%02d".format(year, month, day))) }
    }

    fun status(value: String) {
        prefs.edit().putString(KEY_LAST_STATUS, value).apply()
        // При статусе «civil» проживание считается совместным, а шаг о нём пропускается.
        _ui.update { it.copy(status = value, living = if (value == "civil") "together" else it.living) }
        // Only status is sent; the implied living value "together" stays local.
        save { pid -> api.onboardingPair(pid, OnboardingPairRequest(status = value)) }
    }

    fun living(value: String) {
        // This last value on the phone feeds prefill for a pair joined later.
        prefs.edit().putString(KEY_LAST_LIVING, value).apply()
        _ui.update { it.copy(living = value) }
        save { pid -> api.onboardingPair(pid, OnboardingPairRequest(living = value)) }
    }

    fun children(value: String) {
        prefs.edit().putString(KEY_LAST_CHILDREN, value).apply()
        _ui.update { it.copy(children = value) }
        save { pid -> api.onboardingPair(pid, OnboardingPairRequest(children = value)) }
    }

    fun toggleWish(value: String) {
        // A local toggle only; the server gets the set when saveWishes runs.
        _ui.update { it.copy(wishes = if (value in it.wishes) it.wishes - value else it.wishes + value) }
    }

    fun saveWishes() {
        // The list is copied before launch, so later toggles don't alter this request.
        val list = _ui.value.wishes.toList()
        save { pid -> api.onboardingMe(pid, OnboardingMeRequest(wishes = list)) }
    }

    fun chooseMailing(choice: String) {
        _ui.update { it.copy(mailing = choice) }
    }

    fun saveMailing() {
        // With no option chosen, nothing is reported or saved.
        val choice = _ui.value.mailing ?: return
        PairAnalytics.report("onb_mailing", mapOf("choice" to choice))
        save { pid -> api.onboardingMailing(pid, choice) }
    }

    /** Источник сохраняется в данных пользователя, а не пары. */
    fun source(value: String) {
        _ui.update { it.copy(source = value) }
        save { pid -> api.onboardingMe(pid, OnboardingMeRequest(source = value)) }
    }

    /** Редактирование шага с экрана обзора. */
    fun edit(step: SetupStep) {
        // The flag is set before go, so the following advance or back returns to REVIEW.
        _ui.update { it.copy(editingFromReview = true) }
        go(step)
    }

    /**
     * Confirm-dialog flag; back closes the dialog before doing anything else.
     */
    fun openConfirm() = _ui.update { it.copy(confirmOpen = true) }

    fun closeConfirm() = _ui.update { it.copy(confirmOpen = false) }

    /** Запуск пробного периода; при успехе настройка завершается. */
    fun startTrial() {
        // Unlike save, success ends setup through finish instead of advance, after storing the
        // access the server returns.
        val pairId = _ui.value.pairId
        _ui.update { it.copy(busy = true, error = null) }
        scope.launch {
            try {
                val t = api.startTogetherTrial(pairId)
                PairAnalytics.report("onb_trial_start")
                _ui.update { it.copy(busy = false, confirmOpen = false, access = t) }
                finish()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _ui.update {
                    it.copy(
                        busy = false,
                        error =
                            if ((e as? PairApiError)?.code == "together_trial_used") {
                                "Пробный период уже был в вашей паре."
                            } else {
                                "Не получилось начать. Проверьте соединение и попробуйте ещё раз."
                            },
                    )
                }
            }
        }
    }

    /**
     * Prefixed keys get the pair id appended, or the step name for SEEN; the LAST keys are shared
     * by all pairs on this phone.
     */
    companion object {
        private const val KEY_STEP = "setup_step_"
        private const val KEY_DONE = "setup_done_"
        private const val KEY_JOINING = "setup_joining_"
        private const val KEY_SEEN = "setup_seen_"
        private const val KEY_LAST_SINCE = "setup_last_since"
        private const val KEY_LAST_STATUS = "setup_last_status"
        private const val KEY_LAST_LIVING = "setup_last_living"
        private const val KEY_LAST_CHILDREN = "setup_last_children"
    }
}
