package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.Season

/**
 * Состояние сезона Together.
 *
 * [season] — текущий сезон или null. [loaded] — первая загрузка завершена.
 * [continueOn] — выбрано «продолжить без сезона».
 */
data class SeasonUi(
    val season: Season? = null,
    val loaded: Boolean = false,
    val continueOn: Boolean = false,
)
