/*
 * Home's place until the Home screen itself lands: the pair's names and the safety button. Home's
 * tabs and overlays replace it.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composable
import ru.ixnorix.pair.app.ui.CenteredMessage
import ru.ixnorix.pair.app.ui.partnerName

@Composable
internal fun Home(
    model: AppViewModel,
    screen: AppScreen.Home,
    onSafety: () -> Unit,
    soon: () -> Unit,
    onNeutral: () -> Unit,
    onSecure: (Boolean) -> Unit,
) {
    CenteredMessage("«Пара»", "${screen.pair.displayName} и ${partnerName(screen.pair)}", "Безопасность", onSafety)
}
