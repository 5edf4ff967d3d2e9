/*
 * Opens a pair by id; any failure sets a Failed screen, flagged true only for offline errors.
 */
package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.PairOfflineError

/**
 * Открыть пару по id; не вышло — [AppScreen.Failed] (офлайн или прочее).
 */
internal suspend fun AppViewModel.setupPair(pairId: String) {
    runCatching { openPair(pairId) }
        .onFailure { _screen.value = AppScreen.Failed(it is PairOfflineError) }
}
