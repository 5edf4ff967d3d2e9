/*
 * Creates or joins a pair from a snapshot of the entry state, records it in prefs and on the
 * server, then hands off to setup. Profile and photo failures are mostly tolerated. Pair failures
 * are caught and turned into a user-facing error on the entry, so nothing is thrown to the caller.
 */
package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.OnboardingMeRequest
import ru.ixnorix.pair.app.net.PairApiError
import ru.ixnorix.pair.app.net.PairConsentRequest
import ru.ixnorix.pair.app.net.PairCreated
import ru.ixnorix.pair.app.net.PairOfflineError

private suspend fun AppViewModel.finishProfileSteps(
    current: EntryState,
    consent: PairConsentRequest,
    gender: String,
) {
    try {
        // The joining flag alone picks the call, and both calls get the same consent.
        val created: PairCreated = if (current.joining) api.joinPair(consent) else api.createPair(consent)
        // Пара получена - сохранённый инвайт-код удаляем до остальных шагов.
        prefs.edit().remove("pending_invite_code").apply()
        val replaced = current.replacePairId
        // The replaced pair is forgotten only when the server confirms it closed. Otherwise it
        // stays on the device.
        if (current.joining && replaced != null && created.replacedPairClosed) {
            // Прежняя пара закрыта - забываем её на устройстве.
            forgetPair(replaced)
        }
        api.openPair(created.pairId)
        // Запоминаем последнюю открытую пару.
        prefs.edit().putString("last_pair_id", created.pairId).apply()
        current.birth?.let { (y, m, d) ->
            try {
                // For example, a birth of (2001, 3, 7) is sent as "2001-03-07". The date is sent
                // only when birth is set.
                api.onboardingMe(created.pairId, OnboardingMeRequest("%04d-%02d-%02d".format(y, m, d), gender))
            } catch (e: PairApiError) {
                // Прочие ошибки анкеты не прерывают настройку.
                if (e.code == "under_age") {
                    setEntry(entry().copy(step = EntryStep.UNDER_AGE, loading = false))
                    // Returning here skips the photo upload and setup. The pair already exists and
                    // is saved as the last pair.
                    return
                }
            }
        }
        // Ошибка загрузки фото не мешает продолжить.
        current.photo?.let { runCatching { api.uploadPhoto(created.pairId, it) } }
        // This is reached only after the pair was opened. A photo failure of any kind never
        // prevents it.
        startSetup(created.pairId, wasJoining = current.joining)
    } catch (e: PairOfflineError) {
        // An offline failure keeps the current step and the stored invite code, so a retry can
        // reuse both.
        setEntry(entry().copy(loading = false, error = "Нет соединения. Попробуйте ещё раз."))
    } catch (e: PairApiError) {
        // Негодный инвайт при присоединении - сохранённый код удаляем.
        val invalidInviteForGood = current.joining && e.code in
            setOf("invite_not_found", "invite_expired", "invite_used", "invite_own")
        // Only these four codes, and only when joining, drop the stored code. Other errors keep
        // it.
        if (invalidInviteForGood) prefs.edit().remove("pending_invite_code").apply()
        val msg = when {
            current.joining && (e.code == "invite_not_found" || e.code == "invite_expired") ->
                "Приглашение устарело. Попросите партнёра отправить новое."
            current.joining && e.code == "invite_used" ->
                "В этой паре уже двое. Попросите партнёра отправить новое приглашение."
            current.joining && e.code == "invite_own" ->
                "Это код вашей пары. Отправьте его партнёру - присоединиться по нему должен второй человек, со своей почтой."
            // This case is checked only after the invite cases, so a joining invite code wins over
            // a 409 status.
            e.status == 409 -> "Документы обновились. Вернитесь на шаг назад и подтвердите их ещё раз."
            else -> "Не получилось сохранить. Проверьте соединение и попробуйте ещё раз."
        }
        setEntry(
            entry().copy(
                loading = false, error = msg,
                // Негодный инвайт - возвращаем на шаг ввода кода.
                step = if (invalidInviteForGood) EntryStep.INVITE_CODE else entry().step,
            ),
        )
    }
}
