/*
 * Composes the app's root UI from the view model's screen and browser URL flows, choosing between
 * the main screen, a safety overlay drawn over it, and a neutral screen. The safetyOpen and
 * neutral flags drive that choice and survive recreation through rememberSaveable, while secure
 * does not. Every exit path sets neutral, after which widget and reminder state are written and
 * only the neutral screen remains, where back leaves the app.
 */
package ru.ixnorix.pair.app

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.ixnorix.pair.app.ui.LocalQuickExit
import ru.ixnorix.pair.app.ui.NeutralScreen

@Composable
private fun AppRoot(
    viewModel: AppViewModel,
    leaveApp: () -> Unit,
    setSecure: (Boolean) -> Unit,
) {
    val screen by viewModel.screen.collectAsStateWithLifecycle()
    val browserUrl by viewModel.browserUrl.collectAsStateWithLifecycle()
    var safetyOpen by rememberSaveable { mutableStateOf(false) }
    var neutral by rememberSaveable { mutableStateOf(false) }
    var secure by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val comingSoon = remember(context) {
        {
            Toast.makeText(context, "Появится в ближайшем обновлении", Toast.LENGTH_SHORT).show()
            Unit
        }
    }

    // Open a requested URL in a custom tab, then report it as opened.
    LaunchedEffect(browserUrl) {
        // A null value means no pending URL; any failure from startActivity is swallowed, and
        // browserOpened is still called.
        browserUrl?.let { url ->
            runCatching { context.startActivity(CustomTab.intent(url)) }
            viewModel.browserOpened()
        }
    }

    DisposableEffect(safetyOpen, secure, neutral) {
        // Screenshots are blocked everywhere except on the neutral screen.
        setSecure(!neutral)
        // This runs before the next effect whenever any key changes, and on leaving composition,
        // so secure ends up false while the overlay is open.
        onDispose {
            secure = !safetyOpen
        }
    }

    // Once neutral, the widget and reminder state are updated as well.
    LaunchedEffect(neutral) {
        if (neutral) {
            Widgets.write(context) { it.copy(neutral = true) }
            // Read-modify-write: only fired changes, and the other stored reminder fields are
            // kept.
            Reminders.write(context, Reminders.read(context).copy(fired = true))
        }
    }

    // The early return keeps MainScreen and the overlay out of composition once neutral is set.
    if (neutral) {
        BackHandler { leaveApp() }
        NeutralScreen()
        return
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Gives descendants one action that both closes the overlay and switches to the neutral
        // screen.
        CompositionLocalProvider(LocalQuickExit provides { safetyOpen = false; neutral = true }) {
            MainScreen(viewModel, screen, secure, leaveApp, comingSoon, { safetyOpen = true }, { neutral = true })
        }
        // Composed after MainScreen in the Box, the overlay sits on top, and its BackHandler is
        // registered later, so it takes back presses first.
        if (safetyOpen) {
            BackHandler { safetyOpen = false }
            Box(
                Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background)
                    // Consumes taps so they don't reach the screen underneath.
                    .pointerInput(Unit) { detectTapGestures { } },
            ) {
                SafetyOverlay(viewModel, screen, comingSoon, { safetyOpen = false }, { safetyOpen = false; neutral = true })
            }
        }
    }
}
