package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.TogetherAccess

/**
 * Состояние мастера настройки. [step] — текущий шаг;
 * [pairCode]/[inviteExpires] — код приглашения и срок его действия.
 */
data class SetupUi(
    val pairId: String = "",
    /** true — пользователь присоединяется к паре по коду. */
    val joining: Boolean = false,
    val step: SetupStep = SetupStep.PAUSE,
    val partnerName: String = "",
    val partnerGender: String? = null,
    val pairCode: String = "",
    val inviteExpires: String? = null,
    /** Дата «вместе с». */
    val since: Triple<Int, Int, Int>? = null,
    val status: String? = null,
    val living: String? = null,
    val children: String? = null,
    /** Выбранные желания (мульти). */
    val wishes: Set<String> = emptySet(),
    val mailing: String? = null,
    val source: String? = null,
    val access: TogetherAccess? = null,
    /** true, когда шаг открыт возвратом из обзора. */
    val editingFromReview: Boolean = false,
    val confirmOpen: Boolean = false,
    val busy: Boolean = false,
    val error: String? = null,
)
