/*
 * Bundles the map screen's callbacks, including tab selection by MapTab, into one object that the
 * UI receives.
 */
package ru.ixnorix.pair.app.ui

import ru.ixnorix.pair.app.MapTab

/**
 * The defaults for onTalk and onBuyMap discard their String argument and call the onSoon passed to
 * this same constructor.
 */
class MapActions(
    val onClose: () -> Unit,
    val onSafety: () -> Unit,
    val onSoon: () -> Unit,
    val onTab: (MapTab) -> Unit,
    val onNumbers: () -> Unit,
    val onToggle: (String) -> Unit,
    val onOwn: (Boolean) -> Unit,
    val onDomain: (String) -> Unit,
    val onWords: () -> Unit,
    val onResume: () -> Unit,
    val onInvite: () -> Unit,
    val onRefresh: () -> Unit,
    // По умолчанию обе кнопки ведут в onSoon.
    val onTalk: (String) -> Unit = { onSoon() },
    val onBuyMap: (String) -> Unit = { onSoon() },
)
