/*
 * Holds one immutable snapshot of the entry flow: the current step, the email and challenge used
 * for code confirmation, invite details, which sign-in providers are enabled, consent, busy and
 * error flags, and values that prefill the profile. Because it is a data class with defaults for
 * every field, a change is made with copy, which keeps all untouched fields as they were.
 */
package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.LegalDocuments

/** Текущее состояние онбординга. */
data class EntryState(
    val step: EntryStep = EntryStep.ONBOARDING,
    val email: String = "",
    val challengeId: String? = null,
    /** Момент отправки кода. */
    val codeSentAt: Long = 0L,
    /** Код приглашения — есть, когда человек приходит по инвайту. */
    val inviteCode: String? = null,
    val inviterName: String? = null,
    val legal: LegalDocuments? = null,
    val yandexEnabled: Boolean = false,
    val vkEnabled: Boolean = false,
    val personalDataConsent: Boolean = false,
    val busy: Boolean = false,
    val error: String? = null,
    /** Когда истекает код. */
    val codeExpires: String? = null,
    /** Есть ли уже вход. */
    val signedIn: Boolean = false,
    /** Способ входа: true — «Создать пару», false — «Ввести код». */
    val intentCreate: Boolean = false,
    /** Вернуться на главный экран. */
    val returnHome: Boolean = false,
    /** Создание новой пары: id текущей пары. */
    val replacePairId: String? = null,
    /** Имя для предзаполнения. */
    val prefillName: String = "",
    /** Пол для предзаполнения. */
    val prefillGender: String? = null,
    val birth: Triple<Int, Int, Int>? = null,
    val photo: ByteArray? = null,
    val hint: String? = null,
    /** Инвайт уже истёк или отменён. */
    val inviteGone: Boolean = false,
    /** Вход с этого устройства уже был: отложенный инвайт после перезапуска. */
    val returningOnDevice: Boolean = false,
    /** Человек сам попросил присоединиться по коду. */
    val joinRequested: Boolean = false,
    /** Пара, из настройки которой пришли к вводу кода. */
    val pairId: String? = null,
    val adultConfirmed: Boolean = false,
    val offerAccepted: Boolean = false,
    val started: Boolean = false,
    val socialLoading: Boolean = false,
    val socialError: String? = null,
    val toast: String? = null,
) {
    /**
     * Computed on every read from inviteCode alone, so any non-null code makes joining true
     * whatever inviterName holds, and copying with inviteCode = null turns it off.
     */
    val joining get() = inviteCode != null
}
