/*
 * Runs a sign-up flow as a series of entry steps: consent, name and birth date, an under-age exit,
 * photo, gender and profile completion. Each public method reads the current entry state, checks
 * the input and writes back a copy with either a new step or an error message. A failed check
 * never advances the step. Finishing the profile merges the collected fields into the legal
 * request and sends it from viewModelScope. The same api object is shared with the setup flow,
 * where choosing a pair turns on a hint flag and loads that pair.
 */
package ru.ixnorix.pair.app

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.ixnorix.pair.app.net.PairAppApi
import java.util.Calendar

class AppViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * A single client, also passed to SetupFlow, so account calls and setup loading both go
     * through it.
     */
    private val api = PairAppApi()
    /**
     * Private preferences file; the under-age exit removes its pending invite code.
     */
    private val prefs = application.getSharedPreferences("pair", Context.MODE_PRIVATE)

    fun setPersonalDataConsent(checked: Boolean) {
        val s = entry()
        // Every toggle clears the current error, and unchecking leaves the current hint as it is.
        setEntry(
            s.copy(
                personalDataConsent = checked,
                error = null,
                // подсказку про согласие убираем, как только галочку поставили
                hint = if (checked && s.hint == "Отметьте согласие - без него мы не сможем создать аккаунт.") null else s.hint,
            )
        )
    }

    fun acceptConsent() {
        val s = entry()
        // Missing consent is reported before unavailable documents, and the step moves to ABOUT
        // only when both checks pass.
        when {
            !s.personalDataConsent -> {
                setEntry(s.copy(error = "Чтобы продолжить, отметьте согласие на обработку персональных данных."))
                return
            }
            legalRequest(s.legal) == null -> {
                setEntry(s.copy(error = "Документы сейчас недоступны. Попробуйте позже."))
                return
            }
        }

        setEntry(s.copy(step = EntryStep.ABOUT, error = null))
    }

    /**
     * Про себя: имя + дата рождения. Возраст вне 0..100 - ошибка, младше 18 - отдельный шаг.
     */
    fun aboutDone(name: String, year: Int, month: Int, day: Int) {
        // Trims the name and collapses runs of whitespace, so "  Anna   Maria " becomes "Anna
        // Maria" and a name of only spaces becomes empty.
        val trimmed = name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString(" ")
        if (trimmed.isEmpty()) {
            setEntry(entry().copy(error = "Укажите ваше имя."))
            return
        }
        val now = Calendar.getInstance()
        val nowYear = now.get(Calendar.YEAR)
        // Calendar months start at zero, so one is added to compare with the 1-based month
        // argument.
        val nowMonth = now.get(Calendar.MONTH) + 1
        val nowDay = now.get(Calendar.DAY_OF_MONTH)
        // день рождения в этом году еще не наступил - на год меньше
        val age = nowYear - year - if (nowMonth < month || nowMonth == month && nowDay < day) 1 else 0
        // A birth year after the current year gives a negative age, and one over a century ago
        // gives more than 100; both reach the error below. Example: thirty years ago, with the
        // birthday month still ahead, gives 29.
        if (age in 0..100) {
            if (age < 18) {
                // The name is kept but birth is cleared, so switchGo cannot finish the profile
                // from this state.
                setEntry(entry().copy(step = EntryStep.UNDER_AGE, error = null, name = trimmed, birth = null))
                return
            }
            setEntry(
                entry().copy(
                    step = EntryStep.PHOTO,
                    error = null,
                    name = trimmed,
                    birth = Triple(year, month, day),
                )
            )
            return
        }
        setEntry(entry().copy(error = "Проверьте год рождения."))
    }

    /**
     * Младше 18: удаляем аккаунт, выходим и возвращаемся к началу входа.
     */
    fun underAgeDone() {
        viewModelScope.launch {
            // Each call is wrapped on its own, so a failed delete does not block logout, and
            // neither failure blocks the local reset.
            runCatching { api.deleteAccount() }
            runCatching { api.logout() }
            prefs.edit().remove("pending_invite_code").apply()
            setEntry(withAuthConfig(EntryState()))
        }
    }

    fun setPhoto(jpeg: ByteArray?) { setEntry(entry().copy(avatar = jpeg)) }

    fun photoDone() {
        setEntry(entry().copy(step = EntryStep.GENDER, error = null))
    }

    /**
     * Если имя, дата рождения и пол уже известны - сразу завершаем профиль, иначе шаг «Про себя».
     */
    fun switchGo() {
        val s = entry()
        val pre = s.prefillName
        // Prefill is used only when birth is already set in this state and the prefilled gender is
        // exactly "male" or "female"; in every other case the step goes to ABOUT.
        if (pre.isBlank() || s.birth == null ||
            (s.prefillGender != "male" && s.prefillGender != "female")
        ) {
            setEntry(s.copy(step = EntryStep.ABOUT, error = null))
            return
        }
        finishProfile(pre, s.prefillGender)
    }

    fun finishProfile(name: String, gender: String?) {
        // Gender is stored before any check, so it is kept when an error is returned below.
        val s0 = entry().copy(gender = gender)
        setEntry(s0)
        val trimmed = name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString(" ")
        if (trimmed.isEmpty()) {
            setEntry(s0.copy(error = "Укажите ваше имя."))
            return
        }
        // The 40 limit counts UTF-16 chars of the name after whitespace has been collapsed.
        if (trimmed.length > 40) {
            setEntry(s0.copy(error = "Имя - до 40 символов."))
            return
        }
        // управляющие символы и угловые скобки в имени не допускаем
        if (trimmed.any { Character.isISOControl(it) || it == '<' || it == '>' }) {
            setEntry(s0.copy(error = "Имя без специальных символов."))
            return
        }
        if (gender != "female" && gender != "male") {
            setEntry(s0.copy(error = "Укажите ваш пол, чтобы мы правильно показали цвета участников."))
            return
        }
        val legalOut = legalRequest(s0.legal)
        if (legalOut == null) {
            setEntry(s0.copy(error = "Документы сейчас недоступны. Попробуйте позже."))
            return
        }
        val payload = legalOut.copy(
            gender = gender!!,
            fullName = trimmed,
            personalDataConsent = s0.personalDataConsent,
            pendingInviteCode = s0.inviteCode,
            replaceActivePairId = if (s0.joining) s0.replacePairId else null,
        )
        // finishing is set before the coroutine starts, and the request gets s0 and the gender
        // that was already checked.
        setEntry(s0.copy(finishing = true, error = null))
        viewModelScope.launch { finishProfileRequest(s0, payload, gender) }
    }

    /** Приглашение показали - сбрасываем флаг показа. */
    fun inviteShown() {
        _showInvite.value = false
    }

    private val _showInvite = MutableStateFlow(false)

    // Шаг «Настройка» в онбординге; при выборе пары включаем подсказку и подгружаем пару.
    val setup = SetupFlow(api, viewModelScope) { pairId: String ->
        _todayHint.value = true
        // Loading runs in its own coroutine, so the selection callback returns at once.
        viewModelScope.launch {
            setup.loadPairById(pairId)
        }
    }

    /**
     * Exposes the setup flow's photos directly, so observers get the same StateFlow instance.
     */
    val photos: StateFlow<PairPhotos> = setup.photos

    private val _todayHint = MutableStateFlow(false)
}
