/*
 * Hosts the app's Compose UI and passes incoming intents to AppViewModel. The theme follows the
 * view model's settings flow, which is collected with lifecycle awareness. The root screen gets
 * callbacks to leave the app and to toggle screen security. Links reach handleLink both at first
 * creation and on later intents, and each link leads to at most one view model call.
 */
package ru.ixnorix.pair.app

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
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
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.ixnorix.pair.analytics.PairAnalytics
import ru.ixnorix.pair.app.ui.LocalQuickExit
import ru.ixnorix.pair.app.ui.NeutralScreen
import ru.ixnorix.pair.app.ui.PairBackground
import ru.ixnorix.pair.app.ui.SetupActions
import ru.ixnorix.pair.app.ui.SetupScreen
import ru.ixnorix.pair.ui.theme.app.PairAppTheme

class AppActivity : ComponentActivity() {
    private val viewModel: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // Skipped on recreation, such as after rotation, so a link that was already handled is not
        // acted on again.
        if (savedInstanceState == null) handleLink(intent)
        setContent {
            val settings by viewModel.settings.collectAsStateWithLifecycle()
            PairAppTheme(mode = settings.theme) {
                PairBackground {
                    AppRoot(
                        viewModel = viewModel,
                        leaveApp = ::leaveApp,
                        setSecure = ::setSecure,
                    )
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this one.
        setIntent(intent)
        handleLink(intent)
    }

    private fun handleLink(intent: Intent?) {
        if (intent != null) {
            val link = intent.getStringExtra("ru.ixnorix.pair.app.OPEN")
            if (link != null) {
                viewModel.requestOpen(link)
                // Removed after use so the stored intent cannot reopen the same target if it is
                // read again.
                intent.removeExtra("ru.ixnorix.pair.app.OPEN")
                return
            }
        }
        // Otherwise only view links under the app's own prefix are considered, and a payment
        // parameter takes priority over invite and sign-in handling.
        if (intent == null || intent.action != Intent.ACTION_VIEW) return
        val raw = intent.dataString ?: return
        if (!raw.startsWith("https://app.couples.example/app")) return
        val payment = Uri.parse(raw).getQueryParameter("payment")
        if (payment != null) {
            // Passes true for any payment value other than success.
            viewModel.paymentReturned(payment != "success")
            return
        }
        val code = AppViewModel.joinCodeFromLink(raw)
        // Without a join code the link goes to social sign-in first, and to email sign-in only if
        // that call returns false.
        if (code != null) viewModel.openInviteLink(code)
        else if (!viewModel.completeSocialLink(raw)) viewModel.completeEmailLink(raw)
    }

    fun leaveApp() {
        // Opens the home screen in a new task, then finishes this activity and removes its task
        // from recents.
        startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        finishAndRemoveTask()
    }

    fun setSecure(secure: Boolean) {
        // FLAG_SECURE keeps the window's content out of screenshots and the recents preview.
        if (secure) window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}

/*
 * Composes the app's root UI from the view model's screen and browser URL flows, choosing between
 * the main screen, a safety overlay drawn over it, and a neutral screen. The safetyOpen and
 * neutral flags drive that choice and survive recreation through rememberSaveable, while secure
 * does not. Every exit path sets neutral, after which widget and reminder state are written and
 * only the neutral screen remains, where back leaves the app.
 */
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
            Widgets.write(context) { it.copy(hidden = true) }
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

/*
 * SetupRoot reads the setup UI state from the model's setup component and passes SetupScreen a
 * SetupActions bundle. Most callbacks in that bundle simply forward to the setup component. The
 * share and copy callbacks do their work here instead: they open a chooser or write to the
 * clipboard, and both report analytics. Sharing also schedules an invite reminder, but only when
 * not joining.
 */
// Setup screen root: wires the setup flow callbacks, the share and copy actions
// and the back handling into SetupScreen.
@Composable
internal fun SetupRoot(model: AppViewModel) {
    // The state is collected only while the lifecycle is at least STARTED. Each new value
    // recomposes this function, which rebuilds inviteLink and the action lambdas with the current
    // ui.
    val ui by model.setup.ui.collectAsStateWithLifecycle()
    val s = model.setup
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // Launcher registration has to happen during composition. Its callback passes the
    // granted/denied boolean straight to pushAnswered.
    val notifPermissionLauncher = androidx.activity.compose.rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { s.pushAnswered(it) }
    // This catches system back so it steps the setup flow back instead of finishing the activity.
    BackHandler { s.back() }
    // The link embeds the current pair code. The share lambda captures the value from this
    // composition.
    val inviteLink = "https://app.couples.example/app/join#join=${ui.pairCode}"

    SetupScreen(
        ui = ui,
        actions = SetupActions(
            onBack = s::back,
            onNext = s::next,
            onPartnerName = s::partnerName,
            onSince = s::since,
            onStatus = s::status,
            onLiving = s::living,
            onChildren = s::children,
            onWish = s::toggleWish,
            onWishes = s::saveWishes,
            onShare = {
                val text = "Приглашаю в «Пару» - приложение для нас двоих: вопрос дня, игры и свидания. " +
                    "Ссылка: $inviteLink · код пары ${ui.pairCode}"
                context.startActivity(
                    Intent.createChooser(
                        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text),
                        "Пригласить партнёра",
                    )
                )
                if (!ui.joining) Reminders.scheduleInvite(context)
                PairAnalytics.report("onb_invite_share")
            },
            onCopyCode = {
                clipboard.setText(AnnotatedString(ui.pairCode))
                Toast.makeText(context, "Скопировано", Toast.LENGTH_SHORT).show()
                PairAnalytics.report("onb_code_copy")
            },
            onHaveCode = model::setupHaveCode,
            onNotifications = {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // From API 33, posting notifications needs a runtime grant. On older versions
                    // nothing is asked and next is called, so pushAnswered is never invoked.
                    notifPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else s.next()
            },
            onMailingChoice = s::chooseMailing,
            onMailing = s::saveMailing,
            onSource = s::source,
            onEdit = s::edit,
            onOpenConfirm = s::openConfirm,
            onCloseConfirm = s::closeConfirm,
            onTrial = s::startTrial,
            onClose = s::finish,
            mailingUrl = model.mailingUrl(),
            offerUrl = ui.access?.offerUrl,
        ),
    )
}
