package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.TogetherAccess

/** Состояние экрана «Вместе». */
data class TogetherUi(
    val access: TogetherAccess? = null,
    val busy: Boolean = false,
    val notice: String? = null,
    val checkout: Checkout? = null,
    /** С какого дня пара вместе. */
    val since: String? = null,
)
