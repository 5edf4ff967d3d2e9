/*
 * Hosts the app's Compose UI and passes incoming intents to AppViewModel. The theme follows the
 * view model's settings flow, which is collected with lifecycle awareness. The root screen gets
 * callbacks to leave the app and to toggle screen security. Links reach handleLink both at first
 * creation and on later intents, and each link leads to at most one view model call.
 */
package ru.ixnorix.pair.app

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.CalendarContract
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
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonNull
import ru.ixnorix.pair.analytics.PairAnalytics
import ru.ixnorix.pair.app.net.DateIdea
import ru.ixnorix.pair.app.net.DateInvite
import ru.ixnorix.pair.app.net.DatesOverview
import ru.ixnorix.pair.app.net.DeckContent
import ru.ixnorix.pair.app.net.PairDate
import ru.ixnorix.pair.app.net.PairState
import ru.ixnorix.pair.app.ui.ArchiveScreen
import ru.ixnorix.pair.app.ui.Article
import ru.ixnorix.pair.app.ui.ArticleScreen
import ru.ixnorix.pair.app.ui.BattleshipScreen
import ru.ixnorix.pair.app.ui.BottleLook
import ru.ixnorix.pair.app.ui.CardGameScreen
import ru.ixnorix.pair.app.ui.CatalogScreen
import ru.ixnorix.pair.app.ui.CheckChoice
import ru.ixnorix.pair.app.ui.CheckersScreen
import ru.ixnorix.pair.app.ui.ContinueBand
import ru.ixnorix.pair.app.ui.ContinueDismissals
import ru.ixnorix.pair.app.ui.ContinueItem
import ru.ixnorix.pair.app.ui.ContinueRules
import ru.ixnorix.pair.app.ui.DateCardScreen
import ru.ixnorix.pair.app.ui.DateConfirmedScreen
import ru.ixnorix.pair.app.ui.DateInviteScreen
import ru.ixnorix.pair.app.ui.DateReceivedScreen
import ru.ixnorix.pair.app.ui.DateTodayCard
import ru.ixnorix.pair.app.ui.DatesScreen
import ru.ixnorix.pair.app.ui.DaysChip
import ru.ixnorix.pair.app.ui.DaysStrip
import ru.ixnorix.pair.app.ui.DeckScreen
import ru.ixnorix.pair.app.ui.DeckTile
import ru.ixnorix.pair.app.ui.DetectiveScreen
import ru.ixnorix.pair.app.ui.DurakOnlineScreen
import ru.ixnorix.pair.app.ui.DurakScreen
import ru.ixnorix.pair.app.ui.EVENING_DECKS
import ru.ixnorix.pair.app.ui.EruditScreen
import ru.ixnorix.pair.app.ui.FavoritesScreen
import ru.ixnorix.pair.app.ui.HangmanScreen
import ru.ixnorix.pair.app.ui.HomeTabBar
import ru.ixnorix.pair.app.ui.InviteScreen
import ru.ixnorix.pair.app.ui.LibraryBlock
import ru.ixnorix.pair.app.ui.LibraryScreen
import ru.ixnorix.pair.app.ui.LinkButton
import ru.ixnorix.pair.app.ui.LocalQuickExit
import ru.ixnorix.pair.app.ui.MapActions
import ru.ixnorix.pair.app.ui.MapScreen
import ru.ixnorix.pair.app.ui.MinesweeperScreen
import ru.ixnorix.pair.app.ui.MoodSheet
import ru.ixnorix.pair.app.ui.MoodTodayCard
import ru.ixnorix.pair.app.ui.MosaicActions
import ru.ixnorix.pair.app.ui.NeutralScreen
import ru.ixnorix.pair.app.ui.NotificationsScreen
import ru.ixnorix.pair.app.ui.OnePhoneGameScreen
import ru.ixnorix.pair.app.ui.PairBackground
import ru.ixnorix.pair.app.ui.PairDatesScreen
import ru.ixnorix.pair.app.ui.PartnerNudge
import ru.ixnorix.pair.app.ui.PaywallScreen
import ru.ixnorix.pair.app.ui.PhotoScreen
import ru.ixnorix.pair.app.ui.ProfileScreen
import ru.ixnorix.pair.app.ui.QuestionActions
import ru.ixnorix.pair.app.ui.QuestionScreen
import ru.ixnorix.pair.app.ui.QuizActions
import ru.ixnorix.pair.app.ui.QuizScreen
import ru.ixnorix.pair.app.ui.SafetyQuestionScreen
import ru.ixnorix.pair.app.ui.SetupActions
import ru.ixnorix.pair.app.ui.SetupScreen
import ru.ixnorix.pair.app.ui.TalkActions
import ru.ixnorix.pair.app.ui.TalkScreen
import ru.ixnorix.pair.app.ui.TenderDiceScreen
import ru.ixnorix.pair.app.ui.TestActions
import ru.ixnorix.pair.app.ui.TestScreen
import ru.ixnorix.pair.app.ui.ThinkScreen
import ru.ixnorix.pair.app.ui.TicTacToeScreen
import ru.ixnorix.pair.app.ui.TimeField
import ru.ixnorix.pair.app.ui.TodayActions
import ru.ixnorix.pair.app.ui.TodayHintBubble
import ru.ixnorix.pair.app.ui.TodayScreen
import ru.ixnorix.pair.app.ui.TogetherScreen
import ru.ixnorix.pair.app.ui.TruthOrDareBottle
import ru.ixnorix.pair.app.ui.WeScreen
import ru.ixnorix.pair.app.ui.WeekScreen
import ru.ixnorix.pair.app.ui.coverRes
import ru.ixnorix.pair.app.ui.partnerName
import ru.ixnorix.pair.app.ui.weekMarks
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

/*
 * Routes the app's pair features (test, map, talk, game, quiz, date ideas, invites, paywall) to
 * overlays and applies the same gate to each. Every opener that passes through jointStep may end
 * in one of three ways. It can show a toast because the app is in personal mode. It can park the
 * requested overlay in the pending state and show the safety screen instead. Or it can run its own
 * action, which sets the overlay and asks the matching AppViewModel section to load. The remaining
 * helpers open system time, date and calendar screens and hand the picked values back through
 * callbacks.
 */
/**
 * Targets here cannot be reached until safety is confirmed; any other target passed to jointStep
 * only has to pass the personal-mode check.
 */
private val SAFETY_FIRST = setOf(
    Overlay.TEST,
    Overlay.MAP,
    Overlay.SHADE,
    Overlay.TALK
)

/**
 * Совместный шаг: в личном режиме - только тост; если безопасность не пройдена и
 * [target] из SAFETY_FIRST - сначала экран безопасности, [target] откладывается.
 */
private fun jointStep(
    context: Context,
    personalModeState: State<Boolean>,
    safetyState: State<Boolean>,
    pendingOverlayState: MutableState<Overlay>,
    overlayState: MutableState<Overlay>,
    target: Overlay,
    proceed: () -> Unit,
) {
    // Personal mode is checked first, so in personal mode even a safety-gated target only gets the
    // toast and nothing is left pending.
    when {
        isPersonalMode(personalModeState) -> {
            Toast.makeText(
                context,
                "В личном режиме совместные шаги скрыты. Вернуть - в «Безопасности».",
                Toast.LENGTH_LONG
            ).show()
        }
        // The target is stored as pending before SAFETY_B1 is shown, so the requested screen is
        // kept rather than lost while safety is confirmed.
        !isSafetyConfirmed(safetyState) && target in SAFETY_FIRST -> {
            setPendingOverlay(pendingOverlayState, target)
            setOverlay(overlayState, Overlay.SAFETY_B1)
        }
        else -> proceed()
    }
}

private fun openInvite(
    overlayState: MutableState<Overlay>,
    context: Context,
    personalModeState: State<Boolean>,
    safetyState: State<Boolean>,
    pendingOverlayState: MutableState<Overlay>,
) {
    // INVITE is not in SAFETY_FIRST, so only personal mode can block it.
    jointStep(
        context,
        personalModeState,
        safetyState,
        pendingOverlayState,
        overlayState,
        Overlay.INVITE
    ) {
        setOverlay(overlayState, Overlay.INVITE)
    }
}

/**
 * Тест. [autoStart] - сразу начать после загрузки; [skipGate] - без проверки
 * личного режима и безопасности.
 */
private fun openTest(
    detailed: PairState,
    onClaimed: () -> Unit,
    viewModel: AppViewModel,
    personalModeState: State<Boolean>,
    returnOverlay: MutableState<Overlay>,
    overlayState: MutableState<Overlay>,
    safetyState: State<Boolean>,
    context: Context,
    pendingOverlayState: MutableState<Overlay>,
    autoStart: Boolean,
    skipGate: Boolean = false,
) {
    // Свой тест уже отправлен.
    if (detailed.detailed?.selfSubmitted == true) {
        // This check runs before the purchase and gate checks, so a submitted test always goes to
        // onClaimed, even in personal mode.
        onClaimed()
        return
    }
    // Тест партнёра требует покупки - сразу к оплате.
    if (detailed.partnerTestRequiresPurchase && !isPersonalMode(personalModeState)) {
        // NONE is recorded as the return target, so closing this paywall does not reopen the test.
        setReturnOverlay(returnOverlay, Overlay.NONE)
        viewModel.together.startMapCheckoutFromCatalog()
        setOverlay(overlayState, Overlay.PAYWALL)
        return
    }
    // jointStep is called with an empty action, because with TEST in SAFETY_FIRST every case
    // reaching it ends in the toast or the safety screen. skipGate lets a caller bypass this after
    // the gate has already been passed.
    if (!skipGate && (isPersonalMode(personalModeState) || !isSafetyConfirmed(safetyState))) {
        jointStep(
            context,
            personalModeState,
            safetyState,
            pendingOverlayState,
            overlayState,
            Overlay.TEST
        ) { }
        return
    }
    setOverlay(overlayState, Overlay.TEST)
    // With autoStart false, onLoaded is null and the test only loads without starting.
    viewModel.test.load(then = if (autoStart) ({ viewModel.test.start() }) else null)
}

/** Ставит тест на паузу и закрывает окно; ответы сохранены. */
private fun saveAnswersAndPause(
    viewModel: AppViewModel,
    context: Context,
    overlayState: MutableState<Overlay>,
) {
    // The pause is issued before the overlay is cleared, so answers are saved before the window
    // closes.
    viewModel.test.pause()
    setOverlay(overlayState, Overlay.NONE)
    Toast.makeText(
        context,
        "Ответы сохранены. Продолжите, когда будет удобно.",
        Toast.LENGTH_SHORT
    ).show()
}

/**
 * Карта. [toShade] - открыть SHADE вместо карты; [skipGate] - без проверки
 * личного режима и безопасности.
 */
private fun openMap(
    detailed: PairState,
    viewModel: AppViewModel,
    onClaimed: () -> Unit,
    personalModeState: State<Boolean>,
    returnOverlay: MutableState<Overlay>,
    overlayState: MutableState<Overlay>,
    safetyState: State<Boolean>,
    context: Context,
    pendingOverlayState: MutableState<Overlay>,
    toShade: Boolean = false,
    skipGate: Boolean = false,
) {
    // Карта - только после своего отправленного теста, иначе сначала тест.
    if (detailed.detailed?.selfSubmitted == true) {
        // This is the same gate as in openTest, with MAP stored as pending. The pending overlay is
        // always MAP, even when toShade was asked for.
        if (!skipGate && (isPersonalMode(personalModeState) || !isSafetyConfirmed(safetyState))) {
            jointStep(
                context,
                personalModeState,
                safetyState,
                pendingOverlayState,
                overlayState,
                Overlay.MAP
            ) { }
            return
        }
        // The map data loads for both SHADE and MAP, so the shade view uses the same map.load
        // call.
        setOverlay(overlayState, if (toShade) Overlay.SHADE else Overlay.MAP)
        viewModel.map.load()
        return
    }
    // With no submitted test, the request becomes a test opening with autoStart false, and
    // skipGate is forwarded unchanged.
    openTest(
        detailed, onClaimed, viewModel, personalModeState, returnOverlay, overlayState,
        safetyState, context, pendingOverlayState, false, skipGate
    )
}

private fun openTalk(
    viewModel: AppViewModel,
    overlayState: MutableState<Overlay>,
    returnOverlay: MutableState<Overlay>,
    personalModeState: State<Boolean>,
    safetyState: State<Boolean>,
    pendingTalkThreadState: MutableState<String?>,
    context: Context,
    pendingOverlayState: MutableState<Overlay>,
    threadId: String? = null,
) {
    // Возврат к карте - только если поговорить открыли из карты.
    setMapReturnOverlay(
        returnOverlay,
        if (overlayState.value == Overlay.MAP) Overlay.MAP else Overlay.NONE
    )
    // Через гейт: тема запоминается до прохождения безопасности.
    if (isPersonalMode(personalModeState) || !isSafetyConfirmed(safetyState)) {
        // The thread id is stored only on the blocked path, so the thread requested here is kept
        // for after the safety screen. On the open path it goes straight to talk.open instead.
        setTalkThreadId(pendingTalkThreadState, threadId)
        jointStep(
            context, personalModeState, safetyState, pendingOverlayState, overlayState,
            Overlay.TALK
        ) { }
        return
    }
    // The return target is set above before the gate, so it reflects the overlay that was current
    // when the talk was requested.
    setOverlay(overlayState, Overlay.TALK)
    viewModel.talk.open(threadId)
}

private fun openGame(
    pendingKey: MutableState<String?>,
    viewModel: AppViewModel,
    overlayState: MutableState<Overlay>,
    context: Context,
    personalModeState: State<Boolean>,
    safetyState: State<Boolean>,
    pendingOverlayState: MutableState<Overlay>,
) {
    // The game id is cleared before the gate, so it is reset even when the toast blocks the game.
    setGameId(pendingKey, null)
    jointStep(
        context, personalModeState, safetyState, pendingOverlayState, overlayState,
        Overlay.GAME
    ) {
        setOverlay(overlayState, Overlay.GAME)
        viewModel.game.load()
    }
}

private fun openQuiz(
    viewModel: AppViewModel,
    overlayState: MutableState<Overlay>,
    context: Context,
    personalModeState: State<Boolean>,
    safetyState: State<Boolean>,
    pendingOverlayState: MutableState<Overlay>,
) {
    jointStep(
        context, personalModeState, safetyState, pendingOverlayState, overlayState,
        Overlay.QUIZ
    ) {
        setOverlay(overlayState, Overlay.QUIZ)
        viewModel.quiz.open()
    }
}

/** Экран оплаты; возврат - на текущее окно (если это не сама оплата). */
private fun openPaywall(
    viewModel: AppViewModel,
    overlayState: MutableState<Overlay>,
    returnOverlay: MutableState<Overlay>,
) {
    // If the paywall is already showing, the return target becomes NONE, so the paywall never
    // returns to itself.
    val current = overlayState.value.takeUnless { it == Overlay.PAYWALL }
    setReturnOverlay(returnOverlay, current ?: Overlay.NONE)
    viewModel.together.load()
    setOverlay(overlayState, Overlay.PAYWALL)
}

/**
 * Карточка идеи свидания. [ideaId] null - взять предложенную на неделю (или первую
 * открытую). Закрытая идея ведёт к оплате.
 */
private fun openDateIdea(
    datesState: DatesOverview?,
    viewModel: AppViewModel,
    overlayState: MutableState<Overlay>,
    returnOverlay: MutableState<Overlay>,
    datesReturnOverlay: MutableState<Overlay>,
    dateIdeaIdState: MutableState<String?>,
    context: Context,
    personalModeState: State<Boolean>,
    safetyState: State<Boolean>,
    pendingOverlayState: MutableState<Overlay>,
    ideaId: String?,
) {
    jointStep(
        context, personalModeState, safetyState, pendingOverlayState, overlayState,
        Overlay.DATE_CARD
    ) {
        // The id is chosen in order: the explicit ideaId, then the week's idea, then the first
        // open idea. For example, with ideaId and weekIdea both null and ideas [closed A, open B],
        // B is chosen. If everything is null, target stays null.
        val target = ideaId ?: datesState?.weekIdea ?: datesState?.ideas?.firstOrNull { it.open }?.id
        // Закрытая идея - сразу к оплате.
        val idea = datesState?.ideas?.firstOrNull { it.id == target }
        // When datesState is null, the open check is skipped and the card opens with whatever
        // target was found, and the data is loaded below.
        if (datesState != null && idea != null && !idea.open) {
            openPaywall(viewModel, overlayState, returnOverlay)
            return@jointStep
        }
        // The return target is DATES only when the card was opened from the dates list; otherwise
        // it is NONE.
        setDatesReturnOverlay(
            datesReturnOverlay,
            if (overlayState.value == Overlay.DATES) Overlay.DATES else Overlay.NONE
        )
        setDateIdeaId(dateIdeaIdState, target)
        setOverlay(overlayState, Overlay.DATE_CARD)
        // The load is requested only when no overview is held yet; an existing overview is reused.
        if (datesState == null) viewModel.dates.load()
    }
}

private fun openDates(
    viewModel: AppViewModel,
    overlayState: MutableState<Overlay>,
    context: Context,
    personalModeState: State<Boolean>,
    safetyState: State<Boolean>,
    pendingOverlayState: MutableState<Overlay>,
) {
    jointStep(
        context, personalModeState, safetyState, pendingOverlayState, overlayState,
        Overlay.DATES
    ) {
        setOverlay(overlayState, Overlay.DATES)
        viewModel.dates.load()
    }
}

/** Совместные свидания пары, через гейт. */
private fun openPairDates(
    viewModel: AppViewModel,
    overlayState: MutableState<Overlay>,
    context: Context,
    personalModeState: State<Boolean>,
    safetyState: State<Boolean>,
    pendingOverlayState: MutableState<Overlay>,
) {
    // PAIR_DATES is not in SAFETY_FIRST, so only personal mode can block it.
    jointStep(
        context, personalModeState, safetyState, pendingOverlayState, overlayState,
        Overlay.PAIR_DATES
    ) {
        setOverlay(overlayState, Overlay.PAIR_DATES)
        viewModel.dates.load()
    }
}

/** Открывает приглашение - карточка, полученное или подтверждённое свидание, по статусу. */
private fun openDateInvite(
    dateInviteIdState: MutableState<String?>,
    dateIdeaIdState: MutableState<String?>,
    overlayState: MutableState<Overlay>,
    invite: DateInvite,
) {
    setDateInviteId(dateInviteIdState, invite.id)
    setDateIdeaId(dateIdeaIdState, invite.ideaId)
    setOverlay(
        overlayState,
        when {
            // An invite with status "sent" shows as received only when it came from the partner.
            // An "accepted" invite shows as confirmed whoever sent it. Every other status,
            // including one's own sent invite, opens the idea card.
            invite.status == "sent" && !invite.fromMe -> Overlay.DATE_RECEIVED
            invite.status == "accepted" -> Overlay.DATE_CONFIRMED
            else -> Overlay.DATE_CARD
        }
    )
}

/** Час + минута → минуты суток (8:00 = 480). */
private fun pickTime(context: Context, minutes: Int, onPicked: (Int) -> Unit) {
    // The initial value is split back into hours and minutes, and the dialog uses a 24-hour clock.
    // For example, 510 opens at 8:30, and picking 9:15 returns 9*60+15 = 555.
    TimePickerDialog(
        context,
        { _, hour, minute -> onPicked(hour * 60 + minute) },
        minutes / 60, minutes % 60, true
    ).show()
}

/** Дата - не позже сегодняшней. */
private fun pickDate(context: Context, current: Calendar, onPicked: (Calendar) -> Unit) {
    // clear() zeroes the time fields, so the returned Calendar is midnight of the picked day. The
    // month is passed through as the zero-based value that both DatePicker and Calendar use.
    DatePickerDialog(
        context,
        android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
        { _, y, m, d -> onPicked(Calendar.getInstance().apply { clear(); set(y, m, d) }) },
        current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH)
    ).apply { datePicker.maxDate = System.currentTimeMillis() }.show()
}

/** Открывает приложение календаря с заполненным событием. Если приложения нет - тост. */
private fun addToCalendar(context: Context, invite: DateInvite, idea: DateIdea?) {
    // DateRules.parse turns invite.at into the event start in epoch milliseconds.
    val start = DateRules.parse(invite.at).timeInMillis
    // The end time is the start plus the idea's minutes, or 120 when there is no idea. For
    // example, idea = null gives start + 120 × 60,000 = start + 7,200,000 ms. A missing idea also
    // gives the title "Свидание: вдвоём".
    val intent = Intent(Intent.ACTION_INSERT)
        .setData(CalendarContract.Events.CONTENT_URI)
        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start)
        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, start + (idea?.minutes ?: 120) * 60_000L)
        .putExtra(CalendarContract.Events.TITLE, "Свидание: ${idea?.title ?: "вдвоём"}")
    // If startActivity throws, the failure is caught and shown as a toast instead of crashing.
    runCatching { context.startActivity(intent) }
        .onFailure { Toast.makeText(context, "Не нашлось приложения календаря.", Toast.LENGTH_SHORT).show() }
}

/*
 * Home-screen helpers that choose which overlay is shown, send locked content to the paywall,
 * resume whatever a safety prompt interrupted, and refresh data when the screen resumes. The
 * helpers share a few pieces of Compose state: overlay (what is visible now), returnOverlay (where
 * closing should lead), pendingOverlay with pendingKey (what to open once jointStep or the
 * safety prompt lets it through) and a few flags. The open helpers record pendingKey before
 * calling jointStep. That way the safety-answer handler can later read the same key and open
 * the same game or week.
 */
/**
 * Adds a yearly all-day calendar event for a pair date. The start is midnight today moved forward
 * by DateRules.daysUntil days. For example, at 14:20 with daysUntil returning 3, the start is
 * 00:00 three days from now. Dates of kind "start" get a fixed anniversary title; other dates use
 * their own title.
 */
private fun homeAddPairDateToCalendar(context: Context, date: PairDate) {
    val today = Calendar.getInstance()
    // Works on a clone, so the today passed to daysUntil keeps the real current time while start
    // is zeroed and shifted.
    val start = (today.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        add(Calendar.DAY_OF_YEAR, DateRules.daysUntil(date, today))
    }
    val intent = Intent(Intent.ACTION_INSERT)
        .setData(CalendarContract.Events.CONTENT_URI)
        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.timeInMillis)
        .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
        .putExtra("rrule", "FREQ=YEARLY")
        .putExtra(CalendarContract.Events.TITLE, if (date.kind == "start") "Годовщина нашей пары" else date.title)
    // startActivity throws when no app handles the insert intent, and runCatching turns that into
    // a toast instead of a crash.
    runCatching { context.startActivity(intent) }.onFailure {
        Toast.makeText(context, "Не нашлось приложения календаря.", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Sets the map as the return target before starting checkout for sku, then shows the paywall.
 */
private fun openMapCheckout(
    model: AppViewModel,
    returnOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>,
    sku: String
) {
    homeLambda46(returnOverlay, Overlay.MAP)
    model.together.startMapCheckout(sku)
    homeLambda37(overlay, Overlay.PAYWALL)
}

private fun homeOpenPlay(
    pendingKey: MutableState<String?>,
    model: AppViewModel,
    decks: State<DecksUi>,
    overlay: MutableState<Overlay>,
    returnOverlay: MutableState<Overlay>,
    context: Context,
    personal: State<Boolean>,
    safety: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    key: String
) {
    // The key is stored first, so a deferred joint step can still resume this game from the safety
    // handler.
    homeLambda55(pendingKey, key)
    jointStep(context, personal, safety, pendingOverlay, overlay, Overlay.GAME) {
        // Only a game that is found and marked not open goes to the paywall. A missing catalog or
        // unknown key still opens and loads the game.
        val game = homeLambda7(decks).catalog?.games?.find { it.id == key }
        if (game != null && !game.open) {
            openPaywall(model, overlay, returnOverlay)
            return@jointStep
        }
        homeLambda37(overlay, Overlay.GAME)
        model.game.load(key)
    }
}

private fun homeOpenWeek(
    pendingKey: MutableState<String?>,
    model: AppViewModel,
    weeks: State<WeeksUi>,
    overlay: MutableState<Overlay>,
    returnOverlay: MutableState<Overlay>,
    context: Context,
    personal: State<Boolean>,
    safety: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    key: String
) {
    homeLambda55(pendingKey, key)
    jointStep(context, personal, safety, pendingOverlay, overlay, Overlay.WEEK) {
        // Same gate as for games. Here the week is opened in the model before the overlay
        // switches.
        val week = homeLambda12(weeks).data?.weeks?.find { it.id == key }
        if (week != null && !week.open) {
            openPaywall(model, overlay, returnOverlay)
            return@jointStep
        }
        model.weeks.open(key)
        homeLambda37(overlay, Overlay.WEEK)
    }
}

/**
 * Sends a key to the right screen. "who" goes to openGame, and catalog games or one-phone
 * games go to homeOpenPlay. Every other key is treated as a deck, shown at target or on the
 * paywall.
 */
private fun homeOpenDeck(
    model: AppViewModel,
    pendingKey: MutableState<String?>,
    overlay: MutableState<Overlay>,
    context: Context,
    personal: State<Boolean>,
    safety: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    decks: State<DecksUi>,
    returnOverlay: MutableState<Overlay>,
    together: State<TogetherUi>,
    key: String,
    target: Overlay = Overlay.DECK
) {
    if (key == "who") {
        openGame(pendingKey, model, overlay, context, personal, safety, pendingOverlay)
        return
    }
    val isGame = homeLambda7(decks).catalog?.games?.any { it.id == key } == true
    if (isGame || key in GameFlow.ONE_PHONE_GAMES) {
        homeOpenPlay(pendingKey, model, decks, overlay, returnOverlay, context, personal, safety, pendingOverlay, key)
        return
    }
    // Closing a deck returns to the catalog only if the deck was opened from the catalog;
    // otherwise it returns to no overlay.
    homeLambda46(returnOverlay, if (homeLambda36(overlay) == Overlay.CATALOG) Overlay.CATALOG else Overlay.NONE)
    val deck = homeLambda7(decks).catalog?.categories?.flatMap { it.decks }?.find { it.id == key }
    // Decks missing from the catalog fall back to the evening set, which is paid unless together access is open.
    val locked = when {
        // A catalog deck's own open flag takes priority over together access.
        deck != null -> !deck.open
        TogetherRules.open(homeLambda21(together).access) -> false
        else -> EVENING_DECKS.find { it.key == key }?.let { !it.free } ?: false
    }
    // Because of short-circuiting, model.openDeck runs only when the deck is not locked, and a
    // false result also leads to the paywall. For example, an evening deck with free = false and
    // together access closed is locked, so it goes to the paywall without calling openDeck. A key
    // found nowhere is not locked, so openDeck decides.
    homeLambda37(overlay, if (locked || !model.openDeck(key)) Overlay.PAYWALL else target)
}

/**
 * Closes the deck and restores the overlay saved in returnOverlay. If the favorites view is
 * showing, favorites are reloaded so the list stays current.
 */
private fun homeCloseDeck(
    model: AppViewModel,
    showFavorites: MutableState<Boolean>,
    returnOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>
) {
    model.closeDeck()
    if (homeLambda48(showFavorites)) model.loadFavorites()
    homeLambda37(overlay, homeLambda45(returnOverlay))
}

/**
 * On every ON_RESUME this refreshes the daily data, forces a dates reload, reloads mood and checks
 * the order. onDispose removes the observer so it does not outlive the effect.
 */
private fun observeHomeResume(lifecycle: Lifecycle, model: AppViewModel, personal: State<Boolean>, scope: DisposableEffectScope): DisposableEffectResult {
    val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) { model.refreshDaily(); model.dates.load(true); model.mood.load(homeLambda30(personal)); model.together.checkOrder() } }
    lifecycle.addObserver(observer)
    return scope.onDispose { lifecycle.removeObserver(observer) }
}

private fun showFavoritesOr(onOther: () -> Unit, showFavorites: MutableState<Boolean>, overlay: MutableState<Overlay>, label: String) {
    // Only this exact label is handled here; every other value goes to onOther.
    if (label == "★ Избранное") {
        homeLambda49(showFavorites, true)
        homeLambda37(overlay, Overlay.NONE)
    } else onOther()
}

/**
 * Handles the answer to the safety prompt. The answer is recorded and the overlay cleared. On
 * "yes", the overlay saved in pendingOverlay is reopened. GAME falls back to "who" when there is
 * no key, and WEEK does nothing without a key. DATE_CARD reloads dates only when no overview was
 * passed in, and TALK opens with the pending talk and then clears it.
 */
private fun answerSafetyQuestion(model: AppViewModel, dates: DatesOverview?, afterSafety: () -> Unit, overlay: MutableState<Overlay>, pendingOverlay: MutableState<Overlay>, state: PairState, afterJointSafety: () -> Unit, personal: State<Boolean>, returnOverlay: MutableState<Overlay>, safety: androidx.compose.runtime.State<Boolean>, context: Context, pendingTalk: MutableState<String?>, pendingKey: MutableState<String?>, answer: String) {
    model.answerSafety(answer)
    homeLambda37(overlay, Overlay.NONE)
    if (answer == "yes") when (homeLambda51(pendingOverlay)) {
        Overlay.INVITE -> homeLambda37(overlay, Overlay.INVITE)
        Overlay.GAME -> { homeLambda37(overlay, Overlay.GAME); model.game.load(homeLambda54(pendingKey) ?: "who") }
        Overlay.WEEK -> homeLambda54(pendingKey)?.let { model.weeks.open(it); homeLambda37(overlay, Overlay.WEEK) }
        Overlay.QUIZ -> { homeLambda37(overlay, Overlay.QUIZ); model.quiz.open() }
        Overlay.MAP -> openMap(state, model, afterJointSafety, personal, returnOverlay, overlay, safety, context, pendingOverlay, false, true)
        Overlay.TEST -> openTest(state, afterJointSafety, model, personal, returnOverlay, overlay, safety, context, pendingOverlay, false, true)
        Overlay.DATES -> { homeLambda37(overlay, Overlay.DATES); model.dates.load() }
        Overlay.PAIR_DATES -> { homeLambda37(overlay, Overlay.PAIR_DATES); model.dates.load() }
        Overlay.DATE_CARD -> { homeLambda37(overlay, Overlay.DATE_CARD); if (dates == null) model.dates.load() }
        Overlay.TALK -> { homeLambda37(overlay, Overlay.TALK); model.talk.open(homeLambda89(pendingTalk)); homeLambda90(pendingTalk, null) }
        else -> Unit
    }
    // pendingOverlay is reset only after the when has read it, and this happens whatever the
    // answer was.
    homeLambda52(pendingOverlay, Overlay.NONE)
    // Any answer other than "yes" sends the user to the Today tab and runs afterSafety.
    if (answer != "yes") { model.selectTab(Tab.TODAY); afterSafety() }
}

/**
 * Times are stored as minutes since midnight. 21:30 is saved as 21 * 60 + 30 = 1290, and the
 * picker reopens at 1290 / 60 = 21 and 1290 % 60 = 30 in 24-hour mode. The callback reads settings
 * again, so the copy starts from the latest values.
 */
private fun pickReminderTime(context: Context, settings: androidx.compose.runtime.State<ReminderSettings>, model: AppViewModel, field: TimeField) {
    val current = when (field) { TimeField.DAILY -> homeLambda32(settings).dailyAt; TimeField.QUIET_FROM -> homeLambda32(settings).quietFrom; TimeField.QUIET_TO -> homeLambda32(settings).quietTo }
    TimePickerDialog(context, { _, hour, minute ->
        val value = hour * 60 + minute
        model.updateReminders(when (field) { TimeField.DAILY -> homeLambda32(settings).copy(dailyAt = value); TimeField.QUIET_FROM -> homeLambda32(settings).copy(quietFrom = value); TimeField.QUIET_TO -> homeLambda32(settings).copy(quietTo = value) })
    }, current / 60, current % 60, true).show()
}

private fun mapBack(model: AppViewModel, map: androidx.compose.runtime.State<MapUi>, overlay: MutableState<Overlay>) {
    // Back goes up one level at a time: it first closes an open domain, then leaves the own view,
    // and only then dismisses the map.
    if (homeLambda9(map).domain != null) model.map.openDomain(null) else if (homeLambda9(map).ownView) model.map.showOwn(false) else homeLambda37(overlay, Overlay.NONE)
}

private fun homeLambda231_0(deckOverlay: MutableState<Overlay>, pendingOverlay: MutableState<Overlay>) = homeLambda37(pendingOverlay, homeLambda118(deckOverlay))

private fun datesBack(model: AppViewModel, dates: androidx.compose.runtime.State<DatesUi>, overlay: MutableState<Overlay>) {
    // When loading failed, back retries the load instead of closing the screen.
    if (homeLambda19(dates).error != null) model.dates.load() else homeLambda37(overlay, Overlay.NONE)
}

private fun homeLambda234_0(datesReturn: MutableState<Overlay>, overlay: MutableState<Overlay>) = homeLambda37(overlay, homeLambda118(datesReturn))

private fun toggleDateFavorite(model: AppViewModel, idea: DateIdea) = model.dates.favorite(idea)

private fun inviteFromDateCard(state: PairState, receivedInvite: MutableState<Boolean>, overlay: MutableState<Overlay>, context: Context, personal: androidx.compose.runtime.State<Boolean>, safety: androidx.compose.runtime.State<Boolean>, pendingOverlay: MutableState<Overlay>) {
    // If the partner has joined, the invite flag is cleared and the date-invite screen is shown;
    // otherwise the invite flow runs first.
    if (state.partnerJoined) { homeLambda116(receivedInvite, false); homeLambda37(overlay, Overlay.DATE_INVITE) }
    else openInvite(overlay, context, personal, safety, pendingOverlay)
}

/**
 * Shows the received-invite screen when one was received, otherwise the date card.
 */
private fun homeLambda238_0(receivedInvite: MutableState<Boolean>, overlay: MutableState<Overlay>) = homeLambda37(overlay, if (homeLambda115(receivedInvite)) Overlay.DATE_RECEIVED else Overlay.DATE_CARD)

private fun homeLambda241_0(receivedInvite: MutableState<Boolean>, dateCardOverlay: MutableState<Overlay>) = homeLambda37(dateCardOverlay, if (homeLambda115(receivedInvite)) Overlay.DATE_RECEIVED else Overlay.DATE_CARD)

/**
 * When viewing a received invite that has an incoming date, this answers with "other_day" and the
 * new day and note. Otherwise it sends a new invite for the idea, which also happens if the
 * incoming date is missing. Both callbacks close the card and show a toast.
 */
private fun homeLambda243_0(dates: DatesOverview, model: AppViewModel, idea: DateIdea, receivedInvite: MutableState<Boolean>, context: Context, state: PairState, overlay: MutableState<Overlay>, at: String, note: String) {
    val incoming = dates.incoming
    if (homeLambda115(receivedInvite) && incoming != null) model.dates.answer(incoming, "other_day", at, note) { homeLambda37(overlay, Overlay.NONE); Toast.makeText(context, "Предложили другой день. ${partnerName(state)} ответит, когда сможет.", Toast.LENGTH_LONG).show() }
    else model.dates.invite(idea.id, at, note) { homeLambda37(overlay, Overlay.NONE); Toast.makeText(context, "Приглашение отправлено.", Toast.LENGTH_SHORT).show() }
}

/*
 * Private event handlers that the home composables hand to sheets, screens and buttons. Most of
 * them write a shared MutableState<Overlay> that picks which sheet or screen is shown, with NONE
 * meaning the home screen, and some also call the dates, game, weeks and together parts of
 * AppViewModel. Every paywall entry point passes both backOverlay and overlay to openPaywall.
 * Checkout exits then either restore overlay from backOverlay or jump to the catalog or the
 * profile tab. Session-only flags for reminders, editing, adding dates and seen decks live in
 * their own MutableState values.
 */
private fun dismissSheet(state: MutableState<Overlay>) {
    setOverlay(state, Overlay.NONE)
}

private fun dismissInviteSheet(state: MutableState<Overlay>) {
    setOverlay(state, Overlay.NONE)
}

private fun acceptInvite(model: AppViewModel, invite: DateInvite) {
    // Only answers "yes"; unlike postponeInvite, it does not clear the overlay itself.
    model.dates.answer(invite, "yes")
}

private fun openInviteIdea(
    invite: DateInvite,
    dateIdeaId: MutableState<String?>,
    receivedInvite: MutableState<Boolean>,
    overlay: MutableState<Overlay>
) {
    // All three writes happen in one click handler, so the next recomposition sees the idea id,
    // the received-invite flag and DATE_INVITE together.
    setDateIdeaId(dateIdeaId, invite.ideaId)
    setReceivedInvite(receivedInvite, true)
    setOverlay(overlay, Overlay.DATE_INVITE)
}

private fun postponeInvite(model: AppViewModel, invite: DateInvite, confirmed: MutableState<Overlay>) {
    // The sheet stays open until dates.answer runs this callback.
    model.dates.answer(invite, "not_now") {
        setOverlay(confirmed, Overlay.NONE)
    }
}

private fun dismissConfirmation(model: AppViewModel, confirmed: MutableState<Overlay>) {
    // Records with the date model that the confirmation was shown, then hides it;
    // dismissConfirmedDate repeats the same two steps in the same order.
    model.dates.confirmedShown()
    setOverlay(confirmed, Overlay.NONE)
}

private fun isReminderOn(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setReminderOn(state: MutableState<Boolean>, on: Boolean) {
    state.value = on
}

private fun toggleDateReminder(
    model: AppViewModel,
    invite: DateInvite,
    reminderOn: MutableState<Boolean>,
    on: Boolean
) {
    // The local switch flips at once, then the model gets the invite id, its time and the new
    // value.
    setReminderOn(reminderOn, on)
    model.setDateReminder(invite.id, invite.at, on)
}

private fun dismissConfirmedDate(model: AppViewModel, confirmed: MutableState<Overlay>) {
    model.dates.confirmedShown()
    setOverlay(confirmed, Overlay.NONE)
}

private fun onAddInviteToCalendar(invite: DateInvite, idea: DateIdea, context: Context) {
    addToCalendar(context, invite, idea)
}

private fun dismissConfirmedSheet(confirmed: MutableState<Overlay>) {
    setOverlay(confirmed, Overlay.NONE)
}

private fun openArticle(
    openedArticle: MutableState<Article?>,
    overlay: MutableState<Overlay>,
    article: Article
) {
    setOpenedArticle(openedArticle, article)
    setOverlay(overlay, Overlay.ARTICLE)
}

private fun dismissLibrary(overlay: MutableState<Overlay>) {
    setOverlay(overlay, Overlay.NONE)
}

private fun closeArticle(libraryOpen: MutableState<Boolean>, overlay: MutableState<Overlay>) {
    // Назад в библиотеку, если она была открыта, иначе — на главную.
    setOverlay(
        overlay,
        if (isLibraryOpen(libraryOpen)) Overlay.LIBRARY else Overlay.NONE
    )
}

/**
 * Calls the given click lambda directly, with no state change of its own.
 */
private fun runAction(onClick: () -> Unit) {
    onClick()
}

private fun dismissDatesSheet(overlay: MutableState<Overlay>) {
    setOverlay(overlay, Overlay.NONE)
}

private fun dismissDatesScreen(overlay: MutableState<Overlay>) {
    setOverlay(overlay, Overlay.NONE)
}

private fun startAddingDate(addingDate: MutableState<Boolean>) {
    setAddingDate(addingDate, true)
}

private fun startAddingCustomDate(addingCustom: MutableState<Boolean>) {
    setAddingCustom(addingCustom, true)
}

private fun editPairDate(editing: MutableState<PairDate?>, it: PairDate) {
    setEditing(editing, it)
}

private fun openDatesPaywall(
    model: AppViewModel,
    backOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>
) {
    // Like the game, pack and weeks paywall openers, this hands both overlay states to
    // openPaywall; backOverlay is what closeCheckout and returnToBackOverlay later restore.
    openPaywall(model, overlay, backOverlay)
}

private fun onAddPairDateToCalendar(context: Context, it: PairDate) {
    homeAddPairDateToCalendar(context, it)
}

private fun cancelDateEdit(editing: MutableState<PairDate?>) {
    setEditing(editing, null)
}

@Composable
private fun DeleteDateText(date: PairDate) {
    Text("«${date.title}» пропадёт у вас двоих.")
}

@Composable
private fun DeleteDateButton(
    model: AppViewModel,
    date: PairDate,
    editing: MutableState<PairDate?>
) {
    // The lambda is remembered with model and date as keys, so it is rebuilt for a new date;
    // editing is not a key, so it keeps the state object from the first composition.
    LinkButton("Удалить", remember(model, date) { { deletePairDate(model, date, editing) } })
}

private fun deletePairDate(model: AppViewModel, date: PairDate, editing: MutableState<PairDate?>) {
    // The editor is cleared before the date is removed by id, so the editing sheet is not left
    // open on a removed date.
    setEditing(editing, null)
    model.dates.removeDate(date.id)
}

@Composable
private fun KeepDateButton(editing: MutableState<PairDate?>) {
    // With no keys, this lambda keeps the editing state captured on first composition.
    LinkButton("Оставить", remember {
        {
            setEditing(editing, null)
        }
    })
}

private fun cancelAddingDate(addingDate: MutableState<Boolean>) {
    setAddingDate(addingDate, false)
}

private fun addStartDate(
    model: AppViewModel,
    addingDate: MutableState<Boolean>,
    it: Calendar
) {
    setAddingDate(addingDate, false)
    // Calendar.MONTH counts from zero, hence the +1. For example, 5 March 2021 becomes day 5,
    // month 3, year 2021.
    model.dates.addDate("start", "Вместе", it.get(Calendar.DAY_OF_MONTH),
        it.get(Calendar.MONTH) + 1, it.get(Calendar.YEAR))
}

private fun cancelAddingCustomDate(addingCustom: MutableState<Boolean>) {
    setAddingCustom(addingCustom, false)
}

/**
 * The year is nullable here, unlike addStartDate, which always passes one, so a custom date can be
 * stored without a year.
 */
private fun addCustomDate(
    model: AppViewModel,
    addingCustom: MutableState<Boolean>,
    kind: String,
    title: String,
    day: Int,
    month: Int,
    year: Int?
) {
    setAddingCustom(addingCustom, false)
    model.dates.addDate(kind, title, day, month, year)
}

private fun dismissGameIntro(backOverlay: MutableState<Overlay>) {
    setOverlay(backOverlay, Overlay.NONE)
}

private fun dismissGame(overlay: MutableState<Overlay>) {
    setOverlay(overlay, Overlay.NONE)
}

private fun dismissGameError(overlay: MutableState<Overlay>) {
    setOverlay(overlay, Overlay.NONE)
}

private fun dismissGameList(overlay: MutableState<Overlay>) {
    setOverlay(overlay, Overlay.NONE)
}

private fun reloadGame(model: AppViewModel) {
    // reset runs before load so the old game state is cleared first; loadGamePack does the same
    // with the chosen pack value.
    model.game.reset(); model.game.load()
}

private fun openGamePaywall(
    model: AppViewModel,
    backOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>
) {
    openPaywall(model, overlay, backOverlay)
}

private fun dismissGamePack(overlay: MutableState<Overlay>) {
    setOverlay(overlay, Overlay.NONE)
}

private fun loadGamePack(model: AppViewModel, v: String) {
    model.game.reset(); model.game.load(v)
}

private fun openGamePackPaywall(
    model: AppViewModel,
    backOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>
) {
    openPaywall(model, overlay, backOverlay)
}

private fun closeWeeks(model: AppViewModel, overlay: MutableState<Overlay>) {
    // The weeks model is closed before the overlay is hidden.
    model.weeks.close(); setOverlay(overlay, Overlay.NONE)
}

private fun runWeeksAction(onClick: () -> Unit) {
    onClick()
}

private fun markWeek(model: AppViewModel, week: Int, done: Boolean) {
    model.weeks.mark(week, done)
}

private fun openWeeksPaywall(
    model: AppViewModel,
    backOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>
) {
    openPaywall(model, overlay, backOverlay)
}

private fun quizBack(actions: QuizActions) {
    actions.onBack()
}

private fun talkBack(actions: TalkActions) {
    actions.onBack()
}

private fun dismissReader(overlay: MutableState<Overlay>) {
    setOverlay(overlay, Overlay.NONE)
}

private fun returnToBackOverlay(
    backOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>
) {
    // The screen goes back to whichever overlay backOverlay holds, not always to NONE.
    setOverlay(overlay, getBackOverlay(backOverlay))
}

private fun openUrl(context: Context, it: String) {
    // runCatching swallows any exception from startActivity, such as no activity handling the
    // intent, so the tap then does nothing.
    runCatching { context.startActivity(CustomTab.intent(it)) }
}

private fun onPay(
    model: AppViewModel,
    open: (String) -> Unit,
    email: String
) {
    // Passes the entered email to together.pay, and the callback that opens the bank page goes
    // with it unchanged.
    model.together.pay(email, open)
}

private fun closeCheckout(
    model: AppViewModel,
    backOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>
) {
    // Checkout is closed in the model first, then the overlay returns to where the paywall was
    // opened from.
    model.together.closeCheckout()
    setOverlay(overlay, getBackOverlay(backOverlay))
}

private fun checkoutToCatalog(model: AppViewModel, overlay: MutableState<Overlay>) {
    model.together.closeCheckout()
    // Decks are reloaded before CATALOG is shown.
    model.loadDecks()
    setOverlay(overlay, Overlay.CATALOG)
}

private fun checkoutToProfile(model: AppViewModel, overlay: MutableState<Overlay>) {
    model.together.closeCheckout()
    // The overlay is cleared before the tab switch, so the profile tab is not opened under a
    // sheet.
    setOverlay(overlay, Overlay.NONE)
    model.selectTab(Tab.PROFILE)
}

private fun onStartCheckout(model: AppViewModel, it: Boolean) {
    model.together.startCheckout(it)
}

private fun onStartTrial(model: AppViewModel) {
    model.together.startTrial {
        // Decks are reloaded only when startTrial runs this callback.
        model.loadDecks()
    }
}

private fun reloadTogether(model: AppViewModel) {
    // Both loads start back to back; nothing here waits for the first to finish.
    model.together.load()
    model.loadDecks()
}

private fun onApplyPromo(model: AppViewModel, it: String) {
    // Decks are reloaded only from the applyPromo callback, not right after the call.
    model.together.applyPromo(it) {
        model.loadDecks()
    }
}

private fun closeDeckSheet(
    model: AppViewModel,
    showFavorites: MutableState<Boolean>,
    returnOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>
) {
    // Every deck-close variant in this file calls homeCloseDeck with the same four states, so a
    // change there affects all of them.
    homeCloseDeck(model, showFavorites, returnOverlay, overlay)
}

private fun markQuizDeckSeen(
    content: DeckContent,
    seenThisSession: MutableState<List<String>>
) {
    // The state gets a new list, not a changed one. For example, ["a"] plus "b" gives ["a","b"].
    // Ids are not checked for duplicates, so showing the same deck twice adds its id twice.
    setSeenThisSession(seenThisSession, getSeenThisSession(seenThisSession) + content.id)
}

private fun closeQuizDeck(
    model: AppViewModel,
    showFavorites: MutableState<Boolean>,
    returnOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>
) {
    homeCloseDeck(model, showFavorites, returnOverlay, overlay)
}

private fun closeEmptyDeck(
    model: AppViewModel,
    showFavorites: MutableState<Boolean>,
    returnOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>
) {
    homeCloseDeck(model, showFavorites, returnOverlay, overlay)
}

private fun closeTalkDeck(
    model: AppViewModel,
    showFavorites: MutableState<Boolean>,
    returnOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>
) {
    homeCloseDeck(model, showFavorites, returnOverlay, overlay)
}

private fun markTalkDeckSeen(
    content: DeckContent,
    seenThisSession: MutableState<List<String>>
) {
    // Same append as markQuizDeckSeen: a new list with content.id at the end, duplicates kept.
    setSeenThisSession(seenThisSession, getSeenThisSession(seenThisSession) + content.id)
}

private fun closeTalkDeckEmpty(
    model: AppViewModel,
    showFavorites: MutableState<Boolean>,
    returnOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>
) {
    homeCloseDeck(model, showFavorites, returnOverlay, overlay)
}

private fun closeCardsDeck(
    model: AppViewModel,
    showFavorites: MutableState<Boolean>,
    returnOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>
) {
    homeCloseDeck(model, showFavorites, returnOverlay, overlay)
}

private fun goToToday(model: AppViewModel) {
    model.selectTab(Tab.TODAY)
}

private fun createChipOpenState(): MutableState<Boolean> {
    // mutableStateOf is not wrapped in remember here, so the flag survives recomposition only if
    // the caller remembers it.
    return mutableStateOf(false)
}

private fun isChipOpen(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setChipOpen(state: MutableState<Boolean>, open: Boolean) {
    state.value = open
}

@Composable
private fun DaysChipContent(
    d: PairDate,
    today: Calendar?,
    reminderOpen: MutableState<Boolean>,
    settings: State<AppSettings>,
    ui: State<DailyUi>
) {
    // today is nullable in the signature, but !! throws NullPointerException when it is null, so
    // callers must pass a date.
    val calendar = today!!
    val open = isChipOpen(reminderOpen)
    // Отметки недели показываются только в режиме полосы «неделя».
    val marks = if (getSettings(settings).daysStrip == DaysStrip.WEEK) {
        // weekMarks gets the daily archive, the current day and today's calendar; in any other
        // strip mode DaysChip gets null marks.
        weekMarks(getDailyUi(ui).archive, getDailyUi(ui).day, calendar)
    } else {
        null
    }
    // The toggle reads the current value and writes its negation, so false becomes true and then
    // false again; it is keyed on reminderOpen so it follows that state object.
    DaysChip(d, calendar, open, marks, remember(reminderOpen) {
        { setChipOpen(reminderOpen, !isChipOpen(reminderOpen)) }
    })
}

/*
 * Holds the click handlers and small card slots that the home screen wires into its cards, tiles,
 * menu and catalog. Most handlers are thin wrappers that pass the same Compose state holders to a
 * shared opener, such as openDeck, openGame or openTest, and sometimes add a fixed argument like a
 * deck slug or a flag. The shared holders are overlay, pendingOverlay, personal, safety and
 * context. Every route either hands these to an opener or writes an Overlay value straight into
 * overlay, so all navigation from here goes through that one MutableState. The Composable slots
 * read AppViewModel state and adapt it for the matching ui cards.
 */
// Обработчики нажатий и слоты карточек главного экрана.

private fun openPairDatesFromMoodCard(
    model: AppViewModel,
    overlay: MutableState<Overlay>,
    context: Context,
    personal: State<Boolean>,
    safety: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
) = openPairDates(model, overlay, context, personal, safety, pendingOverlay)

/**
 * Forwards unchanged to openPairDates, exactly like the mood-card handler above it; each entry
 * point keeps its own name so call sites stay distinct.
 */
private fun openPairDatesFromDateCard(
    model: AppViewModel,
    overlay: MutableState<Overlay>,
    context: Context,
    personal: State<Boolean>,
    safety: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
) = openPairDates(model, overlay, context, personal, safety, pendingOverlay)

/**
 * Always asks openDeck for the "for-me" slug; openForMeDeckFromCatalog passes the same slug with
 * the same arguments.
 */
private fun openForMeDeckFromHeader(
    model: AppViewModel,
    pendingKey: MutableState<String?>,
    overlay: MutableState<Overlay>,
    context: Context,
    personal: State<Boolean>,
    safety: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    decks: State<DecksUi>,
    returnOverlay: MutableState<Overlay>,
    together: State<TogetherUi>,
) = homeOpenDeck(
    model, pendingKey, overlay, context, personal, safety, pendingOverlay, decks, returnOverlay, together,
    "for-me",
)

// Сегодняшнее настроение без пятого поля обзора.
@Composable
private fun MoodTodaySlot(
    pair: PairState,
    moodLoaded: MutableState<Boolean>,
    model: AppViewModel,
    personal: State<Boolean>,
    mood: State<MoodUi>,
) {
    // When mood data is null the card receives a null overview. Otherwise partner is cleared on
    // the copy that goes to the card, so mood.value itself stays as it was.
    val overview = mood.value.data?.copy(partner = null)
    // The lambda is the card's reload action; 0.dp is passed through as is.
    MoodTodayCard(pair, overview, 0.dp, {
        // The flag is raised before load is called, so anything watching moodLoaded treats mood as
        // requested even if the load has not finished yet.
        moodLoaded.value = true
        // personal is read at click time, not at composition time, so the latest value of the
        // flag is passed to load.
        model.mood.load(personal.value)
    })
}

/**
 * Does the same two steps as the MoodTodaySlot lambda and refreshMoodFromTile: mark mood as
 * loaded, then load with the current personal-mode flag.
 */
private fun refreshMood(model: AppViewModel, moodLoaded: MutableState<Boolean>, personal: State<Boolean>) {
    moodLoaded.value = true
    model.mood.load(personal.value)
}

/**
 * Adapts DateTodayCard by turning its id-based callback into openDateInvite with the shared invite
 * holders.
 */
@Composable
private fun DateTodaySlot(
    pair: PairState,
    overview: DatesOverview,
    inviteId: MutableState<String?>,
    ideaId: MutableState<String?>,
    overlay: MutableState<Overlay>,
) {
    // `it` is the value DateTodayCard hands to its callback; it goes to openDateInvite as the last
    // argument, together with the invite id and idea id holders it may fill.
    DateTodayCard(pair, overview, { openDateInvite(inviteId, ideaId, overlay, it) })
}

/**
 * Builds the partner fields for the hint bubble. The name and gender come first from the pair
 * state, with the setup screen's values as a fallback.
 */
@Composable
private fun TodayHintSlot(
    pair: PairState,
    model: AppViewModel,
    overlay: MutableState<Overlay>,
    daily: State<DailyUi>,
) {
    // Three-step fallback. For example, if pair.partnerDisplayName is "  " and the setup name is
    // "", both are blank, so the literal "Партнёр" is used.
    val partnerName = pair.partnerDisplayName.ifBlank {
        model.setup.ui.value.partnerName.ifBlank { "Партнёр" }
    }
    // The pair's gender wins unless it is null; the setup value is then used as it is.
    val partnerGender = pair.partnerGender ?: model.setup.ui.value.partnerGender
    // The `== true` check treats a missing day, a missing partner or a null answered flag all as
    // not answered.
    val partnerAnswered = daily.value.day?.partner?.answered == true
    TodayHintBubble(
        partnerName,
        partnerGender,
        partnerAnswered,
        {
            // The hint is recorded as shown before the question overlay opens, so both happen in
            // one click.
            model.todayHintShown()
            overlay.value = Overlay.QUESTION
        },
        model::todayHintShown,
    )
}

/**
 * Pure forwarder; the strip's chosen date is passed to openWeek as the last argument.
 */
private fun openWeekFromStrip(
    pendingKey: MutableState<String?>,
    model: AppViewModel,
    weeks: State<WeeksUi>,
    overlay: MutableState<Overlay>,
    returnOverlay: MutableState<Overlay>,
    context: Context,
    personal: State<Boolean>,
    safety: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    date: String,
) = homeOpenWeek(pendingKey, model, weeks, overlay, returnOverlay, context, personal, safety, pendingOverlay, date)

/**
 * Records a dismissed "continue" item by its mark.
 */
private fun dismissContinueItem(
    dismissals: ContinueDismissals,
    dismissed: MutableState<Set<String>>,
    item: ContinueItem,
) {
    // Whatever dismissals.add returns replaces the whole dismissed set, so add must return the
    // full set, not just the new mark. The write to the MutableState is what makes observers see
    // the change.
    dismissed.value = dismissals.add(item.mark)
}

/**
 * Opens whatever deck slug the continue item carries, without the extra overlay argument that
 * openLightDeck adds.
 */
private fun openDeckFromContinue(
    model: AppViewModel,
    pendingKey: MutableState<String?>,
    overlay: MutableState<Overlay>,
    context: Context,
    personal: State<Boolean>,
    safety: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    decks: State<DecksUi>,
    returnOverlay: MutableState<Overlay>,
    together: State<TogetherUi>,
    slug: String,
) = homeOpenDeck(
    model, pendingKey, overlay, context, personal, safety, pendingOverlay, decks, returnOverlay, together, slug,
)

/**
 * Forwards to openGame, which clears pendingKey; this handler takes no game id of its own.
 */
private fun openGameFromTile(
    pendingKey: MutableState<String?>,
    model: AppViewModel,
    overlay: MutableState<Overlay>,
    context: Context,
    personal: State<Boolean>,
    safety: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
) = openGame(pendingKey, model, overlay, context, personal, safety, pendingOverlay)

/**
 * Forwarder to openQuiz with the shared gate holders.
 */
private fun openQuizFromTile(
    model: AppViewModel,
    overlay: MutableState<Overlay>,
    context: Context,
    personal: State<Boolean>,
    safety: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
) = openQuiz(model, overlay, context, personal, safety, pendingOverlay)

// Лёгкая колода на одном телефоне.
private fun openLightDeck(
    model: AppViewModel,
    pendingKey: MutableState<String?>,
    overlay: MutableState<Overlay>,
    context: Context,
    personal: State<Boolean>,
    safety: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    decks: State<DecksUi>,
    returnOverlay: MutableState<Overlay>,
    together: State<TogetherUi>,
) = homeOpenDeck(
    model, pendingKey, overlay, context, personal, safety, pendingOverlay, decks, returnOverlay, together,
    "light", Overlay.ONE_PHONE,
)

/**
 * Passes the tile's nullable id through to openDateIdea unchanged; that function decides what a
 * null id means.
 */
private fun openDateIdeaFromTile(
    overview: DatesOverview?,
    model: AppViewModel,
    overlay: MutableState<Overlay>,
    returnOverlay: MutableState<Overlay>,
    datesReturn: MutableState<Overlay>,
    dateIdeaId: MutableState<String?>,
    context: Context,
    personal: State<Boolean>,
    safety: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    ideaId: String?,
) = openDateIdea(
    overview, model, overlay, returnOverlay, datesReturn, dateIdeaId, context, personal, safety, pendingOverlay, ideaId,
)

/**
 * Third pair-dates entry point; it is identical in behaviour to the mood-card and date-card ones.
 */
private fun openPairDatesFromTile(
    model: AppViewModel,
    overlay: MutableState<Overlay>,
    context: Context,
    personal: State<Boolean>,
    safety: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
) = openPairDates(model, overlay, context, personal, safety, pendingOverlay)

/**
 * Same steps as refreshMood, kept separate for the tile.
 */
private fun refreshMoodFromTile(model: AppViewModel, moodLoaded: MutableState<Boolean>, personal: State<Boolean>) {
    // Set before loading, as in refreshMood.
    moodLoaded.value = true
    model.mood.load(personal.value)
}

/**
 * Sets the overlay directly, with no personal-mode or safety check.
 */
private fun openThinkFromTile(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.THINK
}

/**
 * Forwards to openInvite, so the same checks as the menu's invite entry apply.
 */
private fun openInviteFromTile(
    overlay: MutableState<Overlay>,
    context: Context,
    personal: State<Boolean>,
    safety: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
) = openInvite(overlay, context, personal, safety, pendingOverlay)

// Карта пары, если своя часть теста уже сдана, иначе сам тест.
private fun openMapOrTest(
    pair: PairState,
    model: AppViewModel,
    onClaimed: () -> Unit,
    personal: State<Boolean>,
    returnOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>,
    safety: State<Boolean>,
    context: Context,
    pendingOverlay: MutableState<Overlay>,
) {
    // A null detailed block counts as not submitted and falls through to the test.
    if (pair.detailed?.selfSubmitted == true) {
        // The own part is done, so the map opens in its plain form, without the extra flag that
        // openMapDetailsFromTile passes.
        openMap(pair, model, onClaimed, personal, returnOverlay, overlay, safety, context, pendingOverlay)
    } else {
        // The trailing false is the same value openTestFromTile passes; retakeTestFromTile is the
        // only one here that passes true.
        openTest(pair, onClaimed, model, personal, returnOverlay, overlay, safety, context, pendingOverlay, false)
    }
}

/**
 * Forwards to openTalk with talkThread and mapReturn for the talk screen.
 */
private fun openTalkFromTile(
    model: AppViewModel,
    talkThread: MutableState<String?>,
    overlay: MutableState<Overlay>,
    personal: State<Boolean>,
    safety: State<Boolean>,
    mapReturn: MutableState<Overlay>,
    context: Context,
    pendingOverlay: MutableState<Overlay>,
) = openTalk(model, overlay, mapReturn, personal, safety, talkThread, context, pendingOverlay)

/**
 * Same overlay that TodayHintSlot opens, but without calling todayHintShown.
 */
private fun openQuestionFromMenu(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.QUESTION
}

/**
 * Same effect as openThinkFromTile.
 */
private fun openThinkFromMenu(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.THINK
}

/**
 * Same as openInviteFromTile; it exists as a separate name for the menu.
 */
private fun openInviteFromMenu(
    overlay: MutableState<Overlay>,
    context: Context,
    personal: State<Boolean>,
    safety: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
) = openInvite(overlay, context, personal, safety, pendingOverlay)

/**
 * Same forwarding as openDeckFromContinue and openDeckFromCatalog; only the caller differs.
 */
private fun openDeckFromMenu(
    model: AppViewModel,
    pendingKey: MutableState<String?>,
    overlay: MutableState<Overlay>,
    context: Context,
    personal: State<Boolean>,
    safety: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    decks: State<DecksUi>,
    returnOverlay: MutableState<Overlay>,
    together: State<TogetherUi>,
    slug: String,
) = homeOpenDeck(
    model, pendingKey, overlay, context, personal, safety, pendingOverlay, decks, returnOverlay, together, slug,
)

/**
 * Shared by sheets that lead to payment.
 */
private fun closeAndOpenPaywall(sheet: MutableState<Overlay>, overlay: MutableState<Overlay>) {
    // The sheet holder is reset first, so after the click only the paywall is set, not the sheet
    // as well.
    sheet.value = Overlay.NONE
    // Writing PAYWALL to overlay is the whole navigation step; no model call is made here.
    overlay.value = Overlay.PAYWALL
}

/**
 * Opens the test with the same false flag that openMapOrTest uses on its test branch.
 */
private fun openTestFromTile(
    pair: PairState,
    onClaimed: () -> Unit,
    model: AppViewModel,
    personal: State<Boolean>,
    returnOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>,
    safety: State<Boolean>,
    context: Context,
    pendingOverlay: MutableState<Overlay>,
) = openTest(pair, onClaimed, model, personal, returnOverlay, overlay, safety, context, pendingOverlay, false)

/**
 * Differs from openTestFromTile only by passing true as the last argument.
 */
private fun retakeTestFromTile(
    pair: PairState,
    onClaimed: () -> Unit,
    model: AppViewModel,
    personal: State<Boolean>,
    returnOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>,
    safety: State<Boolean>,
    context: Context,
    pendingOverlay: MutableState<Overlay>,
) = openTest(pair, onClaimed, model, personal, returnOverlay, overlay, safety, context, pendingOverlay, true)

/**
 * Uses openMap's defaults for the arguments after pendingOverlay.
 */
private fun openMapFromTile(
    pair: PairState,
    model: AppViewModel,
    onClaimed: () -> Unit,
    personal: State<Boolean>,
    returnOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>,
    safety: State<Boolean>,
    context: Context,
    pendingOverlay: MutableState<Overlay>,
) = openMap(pair, model, onClaimed, personal, returnOverlay, overlay, safety, context, pendingOverlay)

/**
 * The one map route that passes an extra trailing true to openMap.
 */
private fun openMapDetailsFromTile(
    pair: PairState,
    model: AppViewModel,
    onClaimed: () -> Unit,
    personal: State<Boolean>,
    returnOverlay: MutableState<Overlay>,
    overlay: MutableState<Overlay>,
    safety: State<Boolean>,
    context: Context,
    pendingOverlay: MutableState<Overlay>,
) = openMap(pair, model, onClaimed, personal, returnOverlay, overlay, safety, context, pendingOverlay, true)

/**
 * This and the nine game openers below each just write a fixed Overlay value, with no
 * personal-mode, safety or model step.
 */
private fun openTenderDice(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.TENDER_DICE
}

private fun openTicTacToe(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.TIC_TAC_TOE
}

private fun openHangman(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.HANGMAN
}

private fun openCheckers(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.CHECKERS
}

private fun openDurak(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.DURAK
}

private fun openErudit(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.ERUDIT
}

private fun openBattleship(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.BATTLESHIP
}

private fun openTruth(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.TRUTH
}

private fun openMines(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.MINES
}

/**
 * Last of the direct game openers; to add a gate, it would go in each of these functions.
 */
private fun openDetective(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.DETECTIVE
}

// Оплата карты из каталога: закрыть лист и перейти к оплате.
private fun buyMapFromCatalog(model: AppViewModel, sheet: MutableState<Overlay>, overlay: MutableState<Overlay>) {
    // The catalog sheet is closed before checkout starts.
    sheet.value = Overlay.NONE
    // The model is told the purchase came from the catalog before the paywall overlay appears.
    model.together.startMapCheckoutFromCatalog()
    // The paywall is opened only after the checkout call returns.
    overlay.value = Overlay.PAYWALL
}

/**
 * Sends a fixed Russian message through PartnerNudge.share; no state or overlay changes.
 */
private fun askPartnerToPayForMap(context: Context) {
    PartnerNudge.share(
        context,
        "Для Карты пары нужен разбор для двоих - он откроет тест нам обоим. Открой его в «Паре», когда будет минутка: платит один из нас.",
    )
}

/**
 * Same as openGameFromTile, kept apart for the catalog.
 */
private fun openGameFromCatalog(
    pendingKey: MutableState<String?>,
    model: AppViewModel,
    overlay: MutableState<Overlay>,
    context: Context,
    personal: State<Boolean>,
    safety: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
) = openGame(pendingKey, model, overlay, context, personal, safety, pendingOverlay)

/**
 * The same "for-me" route as openForMeDeckFromHeader.
 */
private fun openForMeDeckFromCatalog(
    model: AppViewModel,
    pendingKey: MutableState<String?>,
    overlay: MutableState<Overlay>,
    context: Context,
    personal: State<Boolean>,
    safety: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    decks: State<DecksUi>,
    returnOverlay: MutableState<Overlay>,
    together: State<TogetherUi>,
) = homeOpenDeck(
    model, pendingKey, overlay, context, personal, safety, pendingOverlay, decks, returnOverlay, together,
    "for-me",
)

/**
 * A general setter used for the catalog's boolean holders; the caller supplies the value.
 */
private fun setCatalogFlag(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

/**
 * Forwards any catalog slug to openDeck with no overlay override.
 */
private fun openDeckFromCatalog(
    model: AppViewModel,
    pendingKey: MutableState<String?>,
    overlay: MutableState<Overlay>,
    context: Context,
    personal: State<Boolean>,
    safety: State<Boolean>,
    pendingOverlay: MutableState<Overlay>,
    decks: State<DecksUi>,
    returnOverlay: MutableState<Overlay>,
    together: State<TogetherUi>,
    slug: String,
) = homeOpenDeck(
    model, pendingKey, overlay, context, personal, safety, pendingOverlay, decks, returnOverlay, together, slug,
)

/**
 * Starts loading the decks and shows the catalog.
 */
private fun openCatalog(model: AppViewModel, overlay: MutableState<Overlay>) {
    // Deck loading is requested before the catalog overlay is set, so it has started by the time
    // the catalog shows.
    model.loadDecks()
    // No personal-mode or safety check is done here; the catalog opens for everyone.
    overlay.value = Overlay.CATALOG
}

/*
 * Top-level private helpers that turn home-screen actions into writes on shared Compose state. The
 * `overlay` state picks which full-screen layer is shown, `showMenu` toggles the menu, and
 * `paywallReturnOverlay` holds the overlay to come back to after the paywall. Most helpers pass
 * their arguments straight through to a `HomeOpen*` function, while the rest set `overlay`
 * directly or call the view model first. Two composables finish the file: one keeps the screen
 * awake with its orientation locked, and one runs a polling loop only while the lifecycle is
 * `RESUMED`.
 */
/**
 * Forwards every argument unchanged to `homeOpenDeck` and adds two fixed trailing arguments, the
 * string "light" and `Overlay.ONE_PHONE`.
 */
private fun HomeOpenDeckLight(model: AppViewModel, pendingKey: MutableState<String?>, overlay: MutableState<Overlay>, context: Context, personal: State<Boolean>, safety: State<Boolean>, pendingOverlay: MutableState<Overlay>, decks: State<DecksUi>, returnOverlay: MutableState<Overlay>, together: State<TogetherUi>) =
    homeOpenDeck(model, pendingKey, overlay, context, personal, safety, pendingOverlay, decks, returnOverlay, together, "light", Overlay.ONE_PHONE)

private fun HomeOpenGameFromMenu(pendingKey: MutableState<String?>, model: AppViewModel, overlay: MutableState<Overlay>, context: Context, personal: State<Boolean>, safety: State<Boolean>, pendingOverlay: MutableState<Overlay>) =
    openGame(pendingKey, model, overlay, context, personal, safety, pendingOverlay)

private fun HomeOpenQuizFromMenu(model: AppViewModel, overlay: MutableState<Overlay>, context: Context, personal: State<Boolean>, safety: State<Boolean>, pendingOverlay: MutableState<Overlay>) =
    openQuiz(model, overlay, context, personal, safety, pendingOverlay)

/**
 * Each of these setters only replaces `overlay.value`, so the previously shown overlay is dropped
 * and no other state is touched.
 */
private fun HomeSetTenderDice(overlay: MutableState<Overlay>) { overlay.value = Overlay.TENDER_DICE }

private fun HomeSetTicTacToe(overlay: MutableState<Overlay>) { overlay.value = Overlay.TIC_TAC_TOE }

private fun HomeSetHangman(overlay: MutableState<Overlay>) { overlay.value = Overlay.HANGMAN }

private fun HomeSetCheckers(overlay: MutableState<Overlay>) { overlay.value = Overlay.CHECKERS }

private fun HomeSetDurak(overlay: MutableState<Overlay>) { overlay.value = Overlay.DURAK }

private fun HomeSetErudit(overlay: MutableState<Overlay>) { overlay.value = Overlay.ERUDIT }

private fun HomeSetBattleship(overlay: MutableState<Overlay>) { overlay.value = Overlay.BATTLESHIP }

private fun HomeSetTruth(overlay: MutableState<Overlay>) { overlay.value = Overlay.TRUTH }

private fun HomeSetMines(overlay: MutableState<Overlay>) { overlay.value = Overlay.MINES }

private fun HomeSetDetective(overlay: MutableState<Overlay>) { overlay.value = Overlay.DETECTIVE }

private fun HomeOpenDateIdeaFromMenu(overview: DatesOverview?, model: AppViewModel, overlay: MutableState<Overlay>, returnOverlay: MutableState<Overlay>, datesReturn: MutableState<Overlay>, dateIdeaId: MutableState<String?>, context: Context, personal: State<Boolean>, safety: State<Boolean>, pendingOverlay: MutableState<Overlay>, ideaId: String?) =
    openDateIdea(overview, model, overlay, returnOverlay, datesReturn, dateIdeaId, context, personal, safety, pendingOverlay, ideaId)

private fun HomeOpenDatesFromMenu(model: AppViewModel, overlay: MutableState<Overlay>, context: Context, personal: State<Boolean>, safety: State<Boolean>, pendingOverlay: MutableState<Overlay>) =
    openDates(model, overlay, context, personal, safety, pendingOverlay)

private fun HomeOpenPairDatesFromMenu(model: AppViewModel, overlay: MutableState<Overlay>, context: Context, personal: State<Boolean>, safety: State<Boolean>, pendingOverlay: MutableState<Overlay>) =
    openPairDates(model, overlay, context, personal, safety, pendingOverlay)

private fun HomeLoadDecks(model: AppViewModel) = model.loadDecks()

private fun HomeOpenWeekFromMenu(pendingKey: MutableState<String?>, model: AppViewModel, weeks: State<WeeksUi>, overlay: MutableState<Overlay>, returnOverlay: MutableState<Overlay>, context: Context, personal: State<Boolean>, safety: State<Boolean>, pendingOverlay: MutableState<Overlay>, week: String) =
    homeOpenWeek(pendingKey, model, weeks, overlay, returnOverlay, context, personal, safety, pendingOverlay, week)

/**
 * The map opens only when `detailed` is non-null and `selfSubmitted` is true. For example, a null
 * `detailed`, or `selfSubmitted == false`, goes to `openTest` with a final argument of false.
 */
private fun HomeOpenTestOrMap(pair: PairState, model: AppViewModel, onClaimed: () -> Unit, personal: State<Boolean>, returnOverlay: MutableState<Overlay>, overlay: MutableState<Overlay>, safety: State<Boolean>, context: Context, pendingOverlay: MutableState<Overlay>) {
    if (pair.detailed?.selfSubmitted == true) {
        openMap(pair, model, onClaimed, personal, returnOverlay, overlay, safety, context, pendingOverlay)
    } else {
        openTest(pair, onClaimed, model, personal, returnOverlay, overlay, safety, context, pendingOverlay, false)
    }
}

private fun HomeOpenTalkFromMenu(model: AppViewModel, overlay: MutableState<Overlay>, mapReturn: MutableState<Overlay>, personal: State<Boolean>, safety: State<Boolean>, talkThread: MutableState<String?>, context: Context, pendingOverlay: MutableState<Overlay>) =
    openTalk(model, overlay, mapReturn, personal, safety, talkThread, context, pendingOverlay)

private fun HomeOpenPaywallFromMenu(model: AppViewModel, overlay: MutableState<Overlay>, paywallReturnOverlay: MutableState<Overlay>) =
    openPaywall(model, overlay, paywallReturnOverlay)

/**
 * Three state writes happen in one call: store the chosen article, hide the menu, then switch to
 * `ARTICLE`.
 */
private fun HomeArticleChosen(article: MutableState<Article?>, showMenu: MutableState<Boolean>, overlay: MutableState<Overlay>, art: Article) {
    article.value = art
    showMenu.value = false
    overlay.value = Overlay.ARTICLE
}

/**
 * Unlike `HomeArticleChosen`, this sets `showMenu` to true while showing `LIBRARY`, so the menu
 * stays open.
 */
private fun HomeLibraryOpened(showMenu: MutableState<Boolean>, overlay: MutableState<Overlay>) {
    showMenu.value = true
    overlay.value = Overlay.LIBRARY
}

/**
 * `deletePair` receives a callback that is given a message, and that message is shown as a long
 * `Toast` on the supplied context.
 */
private fun HomeDeletePair(model: AppViewModel, context: Context) {
    model.deletePair { message ->
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}

private fun HomeOpenPairDatesAgain(model: AppViewModel, overlay: MutableState<Overlay>, context: Context, personal: State<Boolean>, safety: State<Boolean>, pendingOverlay: MutableState<Overlay>) =
    openPairDates(model, overlay, context, personal, safety, pendingOverlay)

/**
 * The return target is reset to `NONE` first, so closing this paywall leads back to no overlay.
 * `together.load()` is called before the overlay switches to `PAYWALL`.
 */
private fun HomeOpenPaywallAfterLoad(model: AppViewModel, paywallReturnOverlay: MutableState<Overlay>, overlay: MutableState<Overlay>) {
    paywallReturnOverlay.value = Overlay.NONE
    model.together.load()
    overlay.value = Overlay.PAYWALL
}

private fun HomeOpenInviteFromMenu(overlay: MutableState<Overlay>, context: Context, personal: State<Boolean>, safety: State<Boolean>, pendingOverlay: MutableState<Overlay>) =
    openInvite(overlay, context, personal, safety, pendingOverlay)

/**
 * Same pattern as `HomeDeletePair`: whatever message `deleteAccount` passes back is shown as a
 * long `Toast`.
 */
private fun HomeDeleteAccount(model: AppViewModel, context: Context) {
    model.deleteAccount { message ->
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}

private fun HomeOpenPhoto(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.PHOTO
}

private fun HomeOpenNotifications(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.NOTIFICATIONS
}

/**
 * The scroll to item 0 runs in a coroutine launched in `scope`, and this function does not wait
 * for it. When today's `day` is already loaded, the `QUESTION` overlay opens. Otherwise only
 * `refreshDaily` is called and the overlay is left as it was.
 */
private fun HomeSelectTodayTab(model: AppViewModel, scope: CoroutineScope, scrollState: LazyListState, daily: State<DailyUi>, overlay: MutableState<Overlay>) {
    model.selectTab(Tab.TODAY)
    scope.launch { scrollState.animateScrollToItem(0) }
    when {
        daily.value.day != null -> overlay.value = Overlay.QUESTION
        else -> model.refreshDaily()
    }
}

/**
 * The mood sheet is closed before `noticeShown` is called.
 */
private fun HomeMoodShown(model: AppViewModel, moodOpen: MutableState<Boolean>) {
    moodOpen.value = false
    model.mood.noticeShown()
}

/**
 * Here `moodOpen` is cleared only inside the callback passed to `remove`, so the sheet stays open
 * until `remove` invokes it.
 */
private fun HomeMoodRemove(model: AppViewModel, moodOpen: MutableState<Boolean>) {
    model.mood.remove { moodOpen.value = false }
}

/**
 * Hides the mood sheet first, then runs the caller's action.
 */
private fun HomeInvokeAndHide(action: () -> Unit, moodOpen: MutableState<Boolean>) {
    moodOpen.value = false
    action()
}

/**
 * Closes the mood sheet, then opens the paywall with the same return-overlay state the other
 * paywall entries use.
 */
private fun HomeMoodPaywall(moodOpen: MutableState<Boolean>, model: AppViewModel, overlay: MutableState<Overlay>, paywallReturnOverlay: MutableState<Overlay>) {
    moodOpen.value = false
    openPaywall(model, overlay, paywallReturnOverlay)
}

/**
 * As with remove, the sheet closes only when `save` calls back, not right after `save` is called.
 */
private fun HomeMoodSave(model: AppViewModel, moodOpen: MutableState<Boolean>, state: String, comment: String, isPublic: Boolean) {
    model.mood.save(state, comment, isPublic) { moodOpen.value = false }
}

/**
 * Order is send, mark thoughts seen, then close the overlay.
 */
private fun HomeSendThought(model: AppViewModel, overlay: MutableState<Overlay>) {
    model.sendThought()
    model.markThoughtsSeen()
    overlay.value = Overlay.NONE
}

private fun HomeCloseOverlay(overlay: MutableState<Overlay>) {
    overlay.value = Overlay.NONE
}

/**
 * Пока экран в композиции, не даёт ему гаснуть и фиксирует ориентацию;
 * при уходе снимает это и возвращает прежнюю ориентацию.
 */
@Composable
private fun KeepScreenOnAndLocked() {
    // When the context is not an `Activity`, the function returns before registering any effect,
    // so nothing is kept on or locked.
    val activity = LocalContext.current as? Activity ?: return
    // Keyed on the activity, so the effect is disposed and re-run only if a different activity
    // arrives.
    DisposableEffect(activity) {
        // The current orientation is read before locking. Without this, dispose would have nothing
        // to restore except `LOCKED`.
        val previousOrientation = activity.requestedOrientation
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        // On leaving, the keep-screen-on flag is cleared and the previous orientation restored.
        KeepScreenDisposable(activity, previousOrientation)
    }
}

/**
 * Polling главного экрана. Цикл остановится при переводе приложения в фон (repeatOnLifecycle(RESUMED))
 * и возобновится при возврате.
 */
@Composable
private fun HomePolling(model: AppViewModel, tab: Tab, together: Boolean) {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // `rememberUpdatedState` lets the running loop see the newest `tab` and `together`. The
    // `LaunchedEffect` is keyed only on `lifecycle`, so changes to these values do not restart
    // polling.
    val currentTab = rememberUpdatedState(tab)
    val currentTogether = rememberUpdatedState(together)

    LaunchedEffect(lifecycle) {
        // `repeatOnLifecycle` cancels the block when the lifecycle falls below `RESUMED` and
        // starts it again on return. The loop receives the `State` holders rather than their
        // values, so each read is current.
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            homePollingLoop(model, currentTogether, currentTab)
        }
    }
}

/*
 * Plain reads and writes of Home's state holders, under the names the handlers above use for them.
 */
private fun isPersonalMode(state: State<Boolean>): Boolean = state.value
private fun isSafetyConfirmed(state: State<Boolean>): Boolean = state.value
private fun isLibraryOpen(state: MutableState<Boolean>): Boolean = state.value
private fun getBackOverlay(state: MutableState<Overlay>): Overlay = state.value
private fun getSeenThisSession(state: MutableState<List<String>>): List<String> = state.value
private fun getSettings(state: State<AppSettings>): AppSettings = state.value
private fun getDailyUi(state: State<DailyUi>): DailyUi = state.value
private fun setOverlay(state: MutableState<Overlay>, value: Overlay) { state.value = value }
private fun setPendingOverlay(state: MutableState<Overlay>, value: Overlay) { state.value = value }
private fun setReturnOverlay(state: MutableState<Overlay>, value: Overlay) { state.value = value }
private fun setMapReturnOverlay(state: MutableState<Overlay>, value: Overlay) { state.value = value }
private fun setDatesReturnOverlay(state: MutableState<Overlay>, value: Overlay) { state.value = value }
private fun setTalkThreadId(state: MutableState<String?>, value: String?) { state.value = value }
private fun setGameId(state: MutableState<String?>, value: String?) { state.value = value }
private fun setDateIdeaId(state: MutableState<String?>, value: String?) { state.value = value }
private fun setDateInviteId(state: MutableState<String?>, value: String?) { state.value = value }
private fun setReceivedInvite(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setAddingDate(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setAddingCustom(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setOpenedArticle(state: MutableState<Article?>, value: Article?) { state.value = value }
private fun setEditing(state: MutableState<PairDate?>, value: PairDate?) { state.value = value }
private fun setSeenThisSession(state: MutableState<List<String>>, value: List<String>) { state.value = value }
private fun <T> homeLambda7(state: State<T>): T = state.value
private fun <T> homeLambda9(state: State<T>): T = state.value
private fun <T> homeLambda12(state: State<T>): T = state.value
private fun <T> homeLambda19(state: State<T>): T = state.value
private fun <T> homeLambda21(state: State<T>): T = state.value
private fun <T> homeLambda30(state: State<T>): T = state.value
private fun <T> homeLambda32(state: State<T>): T = state.value
private fun <T> homeLambda36(state: State<T>): T = state.value
private fun <T> homeLambda45(state: State<T>): T = state.value
private fun <T> homeLambda48(state: State<T>): T = state.value
private fun <T> homeLambda51(state: State<T>): T = state.value
private fun <T> homeLambda54(state: State<T>): T = state.value
private fun <T> homeLambda89(state: State<T>): T = state.value
private fun <T> homeLambda115(state: State<T>): T = state.value
private fun <T> homeLambda118(state: State<T>): T = state.value
private fun <T> homeLambda37(state: MutableState<T>, value: T) { state.value = value }
private fun <T> homeLambda46(state: MutableState<T>, value: T) { state.value = value }
private fun <T> homeLambda49(state: MutableState<T>, value: T) { state.value = value }
private fun <T> homeLambda52(state: MutableState<T>, value: T) { state.value = value }
private fun <T> homeLambda55(state: MutableState<T>, value: T) { state.value = value }
private fun <T> homeLambda90(state: MutableState<T>, value: T) { state.value = value }
private fun <T> homeLambda116(state: MutableState<T>, value: T) { state.value = value }

/*
 * Home: the pair's four tabs (Сегодня, Вместе, Мы, Профиль) with the overlay drawn over them. The
 * overlay, the overlay to return to, the one waiting for the safety question and the keys the
 * openers above remember are Home's own state; every tap goes through those openers and handlers
 * or straight to the view model. While Home shows, HomePolling runs and each resume refreshes the
 * day, dates, mood and a pending order.
 */
@Composable
internal fun Home(
    model: AppViewModel,
    screen: AppScreen.Home,
    onSafety: () -> Unit,
    soon: () -> Unit,
    onNeutral: () -> Unit,
    onSecure: (Boolean) -> Unit,
) {
    val pair = screen.pair
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val tab by model.tab.collectAsStateWithLifecycle()
    val daily = model.daily.collectAsStateWithLifecycle()
    val decks = model.decks.collectAsStateWithLifecycle()
    val personal = model.personal.collectAsStateWithLifecycle()
    val safety = model.safetyAnswered.collectAsStateWithLifecycle()
    val settings = model.settings.collectAsStateWithLifecycle()
    val reminders = model.reminders.collectAsStateWithLifecycle()
    val together = model.together.ui.collectAsStateWithLifecycle()
    val weeks = model.weeks.ui.collectAsStateWithLifecycle()
    val dates = model.dates.ui.collectAsStateWithLifecycle()
    val mood = model.mood.ui.collectAsStateWithLifecycle()
    val map = model.map.ui.collectAsStateWithLifecycle()
    val season by model.season.ui.collectAsStateWithLifecycle()
    val memory by model.memory.collectAsStateWithLifecycle()
    val pairSince by model.pairSince.collectAsStateWithLifecycle()
    val myPairs by model.myPairs.collectAsStateWithLifecycle()
    val photos by model.photos.collectAsStateWithLifecycle()
    val todayHint by model.todayHint.collectAsStateWithLifecycle()
    val joinedNotice by model.joinedNotice.collectAsStateWithLifecycle()
    val showInvite by model.showInvite.collectAsStateWithLifecycle()
    val openRequest by model.openRequest.collectAsStateWithLifecycle()
    val askSafety by model.askSafety.collectAsStateWithLifecycle()
    val deckRequest by model.deckRequest.collectAsStateWithLifecycle()

    val overlay = rememberSaveable { mutableStateOf(Overlay.NONE) }
    val pendingOverlay = rememberSaveable { mutableStateOf(Overlay.NONE) }
    val backOverlay = rememberSaveable { mutableStateOf(Overlay.NONE) }
    val mapReturn = rememberSaveable { mutableStateOf(Overlay.NONE) }
    val datesReturn = rememberSaveable { mutableStateOf(Overlay.NONE) }
    val pendingKey = rememberSaveable { mutableStateOf<String?>(null) }
    val talkThread = rememberSaveable { mutableStateOf<String?>(null) }
    val dateIdeaId = rememberSaveable { mutableStateOf<String?>(null) }
    val dateInviteId = rememberSaveable { mutableStateOf<String?>(null) }
    val receivedInvite = rememberSaveable { mutableStateOf(false) }
    val showFavorites = rememberSaveable { mutableStateOf(false) }
    val libraryOpen = rememberSaveable { mutableStateOf(false) }
    val moodOpen = rememberSaveable { mutableStateOf(false) }
    val openedArticle = remember { mutableStateOf<Article?>(null) }
    val addingDate = remember { mutableStateOf(false) }
    val addingCustom = remember { mutableStateOf(false) }
    val editing = remember { mutableStateOf<PairDate?>(null) }
    val moodLoaded = remember { mutableStateOf(false) }
    val chipOpen = remember { createChipOpenState() }
    val dismissals = remember { ContinueDismissals(context) }
    val dismissed = remember { mutableStateOf(dismissals.read()) }
    val list = rememberLazyListState()

    DisposableEffect(Unit) { onSecure(true); HomeSecureDisposable(onSecure) }
    DisposableEffect(lifecycle) { observeHomeResume(lifecycle, model, personal, this) }
    HomePolling(model, tab, pair.partnerJoined)
    LaunchedEffect(pair.pairId) { model.loadDecks(); model.weeks.load(); model.dates.load(); model.season.load() }
    LaunchedEffect(dates.value.data) { dates.value.data?.let { model.widgetStart(it); model.schedulePairDates(it) } }
    LaunchedEffect(dates.value.confirmedInvite) {
        dates.value.confirmedInvite?.let { setDateInviteId(dateInviteId, it.id); setOverlay(overlay, Overlay.DATE_CONFIRMED) }
    }
    LaunchedEffect(askSafety) { if (askSafety) { setOverlay(overlay, Overlay.SAFETY_B1); model.safetyAsked() } }
    LaunchedEffect(showInvite) { if (showInvite) { setOverlay(overlay, Overlay.INVITE); model.inviteShown() } }
    LaunchedEffect(deckRequest) {
        deckRequest?.let { openDeckFromMenu(model, pendingKey, overlay, context, personal, safety, pendingOverlay, decks, backOverlay, together, it) }
        if (deckRequest != null) model.requestDeck(null)
    }
    LaunchedEffect(openRequest) {
        when (openRequest) {
            "question" -> HomeSelectTodayTab(model, scope, list, daily, overlay)
            "today" -> goToToday(model)
            "pair_dates" -> openPairDatesFromTile(model, overlay, context, personal, safety, pendingOverlay)
        }
        if (openRequest != null) model.requestOpen(null)
    }
    // Сообщения потоков - коротким тостом, после чего поток забывает их.
    val notices = listOf(daily.value.notice to model::noticeShown, together.value.notice to model.together::noticeShown,
        dates.value.notice to model.dates::noticeShown, map.value.notice to model.map::noticeShown)
    notices.forEach { (text, shown) ->
        LaunchedEffect(text) { if (text != null) { Toast.makeText(context, text, Toast.LENGTH_SHORT).show(); shown() } }
    }

    val openMapNow = { openMapFromTile(pair, model, {}, personal, backOverlay, overlay, safety, context, pendingOverlay) }
    val openInviteNow = { openInviteFromMenu(overlay, context, personal, safety, pendingOverlay) }
    val openArchive = { model.loadArchive(); setReturnOverlay(backOverlay, overlay.value); setOverlay(overlay, Overlay.ARCHIVE) }
    val openMood = { refreshMoodFromTile(model, moodLoaded, personal); moodOpen.value = true }
    val unlocked = TogetherRules.open(together.value.access)
    val actions = TodayActions(
        onOpenQuestion = { openQuestionFromMenu(overlay) },
        onThink = { openThinkFromMenu(overlay) },
        onThoughtsSeen = model::markThoughtsSeen,
        onInvite = { openInviteFromTile(overlay, context, personal, safety, pendingOverlay) },
        onDeck = { openDeckFromMenu(model, pendingKey, overlay, context, personal, safety, pendingOverlay, decks, backOverlay, together, it) },
        onAllDecks = { openCatalog(model, overlay) },
        onRetry = { model.refreshDaily() },
        onSoon = soon,
        onEnterCode = model::enterPartnerCode,
        onTogether = { HomeOpenPaywallAfterLoad(model, backOverlay, overlay) },
        onTest = { openTestFromTile(pair, openMapNow, model, personal, backOverlay, overlay, safety, context, pendingOverlay) },
        onContinueTest = { retakeTestFromTile(pair, openMapNow, model, personal, backOverlay, overlay, safety, context, pendingOverlay) },
        onMap = openMapNow,
        onShade = { openMapDetailsFromTile(pair, model, {}, personal, backOverlay, overlay, safety, context, pendingOverlay) },
        onBuyMap = { buyMapFromCatalog(model, backOverlay, overlay) },
        onAskPartner = { askPartnerToPayForMap(context) },
        onPlayWho = { openGameFromTile(pendingKey, model, overlay, context, personal, safety, pendingOverlay) },
        onTenderDice = { openTenderDice(overlay) }, onTicTacToe = { openTicTacToe(overlay) }, onHangman = { openHangman(overlay) },
        onCheckers = { openCheckers(overlay) }, onDurak = { openDurak(overlay) }, onErudit = { openErudit(overlay) },
        onBattleship = { openBattleship(overlay) }, onTruthOrDare = { openTruth(overlay) }, onMines = { openMines(overlay) },
        onDetective = { openDetective(overlay) },
    )
    val mosaic = MosaicActions(
        onDeck = { openForMeDeckFromHeader(model, pendingKey, overlay, context, personal, safety, pendingOverlay, decks, backOverlay, together) },
        onGame = { openGameFromCatalog(pendingKey, model, overlay, context, personal, safety, pendingOverlay) },
        onQuiz = { openQuizFromTile(model, overlay, context, personal, safety, pendingOverlay) },
        onOnePhone = { openLightDeck(model, pendingKey, overlay, context, personal, safety, pendingOverlay, decks, backOverlay, together) },
        onDateIdea = { openDateIdeaFromTile(dates.value.data, model, overlay, backOverlay, datesReturn, dateIdeaId, context, personal, safety, pendingOverlay, it.ifEmpty { null }) },
        onPairDates = { openPairDatesFromMoodCard(model, overlay, context, personal, safety, pendingOverlay) },
        onMood = openMood,
        onThink = { openThinkFromTile(overlay) },
        onInvite = openInviteNow,
        onMap = { openMapOrTest(pair, model, {}, personal, backOverlay, overlay, safety, context, pendingOverlay) },
        onTalk = { openTalkFromTile(model, talkThread, overlay, personal, safety, mapReturn, context, pendingOverlay) },
    )

    BackHandler(tab != Tab.TODAY && overlay.value == Overlay.NONE) { goToToday(model) }
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            Box(Modifier.weight(1f)) {
                when (tab) {
                    Tab.TODAY -> TodayScreen(
                        pair, daily.value, list, actions, mosaic,
                        decks.value.catalog?.categories?.flatMap { it.decks }?.map { DeckTile(it.id, coverRes(it.cover), it.title, it.cards, it.level, it.open) } ?: EVENING_DECKS,
                        unlocked, onSafety,
                        top = {
                            joinedNotice?.let { (name, _) ->
                                Box(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
                                    CheckChoice("$name теперь с вами", "Ответы, игры и карта пары открыты вдвоём.", destructive = false, enabled = true, onTap = model::joinedSeen)
                                }
                            }
                            if (todayHint) TodayHintSlot(pair, model, overlay, daily)
                            val start = dates.value.data?.dates?.firstOrNull { it.kind == "start" }
                            if (start != null) DaysChipContent(start, Calendar.getInstance(), chipOpen, settings, daily)
                            else Box(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
                                CheckChoice("С какого дня вы вместе?", "Укажите дату - появятся дни вместе и годовщины.", destructive = false, enabled = true) {
                                    openPairDatesFromDateCard(model, overlay, context, personal, safety, pendingOverlay)
                                }
                            }
                            MoodTodaySlot(pair, moodLoaded, model, personal, mood)
                            dates.value.data?.let { DateTodaySlot(pair, it, dateInviteId, dateIdeaId, overlay) }
                        },
                        bottom = {
                            ContinueBand(
                                ContinueRules.items(decks.value.catalog, dismissed.value),
                                onOpen = { openDeckFromContinue(model, pendingKey, overlay, context, personal, safety, pendingOverlay, decks, backOverlay, together, it.key) },
                                onDismiss = { dismissContinueItem(dismissals, dismissed, it) },
                            )
                            LibraryBlock(onOpen = { HomeArticleChosen(openedArticle, libraryOpen, overlay, it) }, onAll = { HomeLibraryOpened(libraryOpen, overlay) })
                        },
                    )
                    Tab.TOGETHER -> TogetherScreen(
                        pair, together.value.access, weeks.value, dates.value, onSafety,
                        onPaywall = { HomeOpenPaywallFromMenu(model, overlay, backOverlay) },
                        onCatalog = { HomeLoadDecks(model); setOverlay(overlay, Overlay.CATALOG) },
                        onWeek = { HomeOpenWeekFromMenu(pendingKey, model, weeks, overlay, backOverlay, context, personal, safety, pendingOverlay, it) },
                        onDates = { HomeOpenDatesFromMenu(model, overlay, context, personal, safety, pendingOverlay) },
                        onDateIdea = { HomeOpenDateIdeaFromMenu(dates.value.data, model, overlay, backOverlay, datesReturn, dateIdeaId, context, personal, safety, pendingOverlay, it) },
                        onPairDates = { HomeOpenPairDatesFromMenu(model, overlay, context, personal, safety, pendingOverlay) },
                        onQuiz = { HomeOpenQuizFromMenu(model, overlay, context, personal, safety, pendingOverlay) },
                        onTalk = { HomeOpenTalkFromMenu(model, overlay, mapReturn, personal, safety, talkThread, context, pendingOverlay) },
                        onLibrary = { HomeLibraryOpened(libraryOpen, overlay) },
                    )
                    Tab.WE -> WeScreen(pair, pairSince, memory, season, mood.value, onSafety, openArchive, openMood,
                        onMap = { HomeOpenTestOrMap(pair, model, {}, personal, backOverlay, overlay, safety, context, pendingOverlay) })
                    Tab.PROFILE -> ProfileScreen(
                        pair, settings.value, personal.value, myPairs, together.value.access, onSafety, onNeutral,
                        onSwitchPair = model::switchPair, onRename = model::rename, onPhoto = { HomeOpenPhoto(overlay) },
                        onNotifications = { HomeOpenNotifications(overlay) }, onTheme = model::setTheme, onDaysStrip = model::setDaysStrip,
                        onRings = model::setRingsAnimated, onPersonal = model::setPersonal,
                        onPaywall = { openPaywall(model, overlay, backOverlay) }, onOffer = { openUrl(context, model.offerUrl()) },
                        onSignOut = model::signOut, onDeleteAccount = { HomeDeleteAccount(model, context) }, onDeletePair = { HomeDeletePair(model, context) },
                    )
                }
            }
            HomeTabBar(tab) { if (it == Tab.TODAY && tab == Tab.TODAY) HomeSelectTodayTab(model, scope, list, daily, overlay) else model.selectTab(it) }
        }
        if (showFavorites.value) Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
            BackHandler { showFavorites.value = false }
            FavoritesScreen(decks.value, onDeck = { openDeckFromCatalog(model, pendingKey, overlay, context, personal, safety, pendingOverlay, decks, backOverlay, together, it) },
                onClose = { showFavorites.value = false }, onSafety = onSafety)
        }
        if (moodOpen.value) {
            BackHandler { HomeMoodShown(model, moodOpen) }
            MoodSheet(mood.value, pair, onSave = { s, word, share -> HomeMoodSave(model, moodOpen, s, word, share) }, onRemove = { HomeMoodRemove(model, moodOpen) },
                onPaywall = { HomeMoodPaywall(moodOpen, model, overlay, backOverlay) }, onClose = { HomeMoodShown(model, moodOpen) },
                onSafety = { HomeInvokeAndHide(onSafety, moodOpen) })
        }
        if (overlay.value != Overlay.NONE) Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
            BackHandler { setOverlay(overlay, Overlay.NONE) }
            HomeOverlay(
                model, pair, overlay, onSafety, soon, context, clipboard, daily, decks, personal, safety, reminders, together, dates, map,
                pendingOverlay, backOverlay, mapReturn, datesReturn, pendingKey, talkThread, dateIdeaId, dateInviteId, receivedInvite,
                showFavorites, libraryOpen, openedArticle, addingDate, addingCustom, editing, photos.me, openInviteNow, openArchive,
            )
        }
    }
}

/** Окно поверх вкладок: по одному экрану на каждое значение Overlay. */
@Composable
private fun HomeOverlay(
    model: AppViewModel, pair: PairState, overlay: MutableState<Overlay>, onSafety: () -> Unit, soon: () -> Unit,
    context: Context, clipboard: androidx.compose.ui.platform.ClipboardManager,
    daily: State<DailyUi>, decks: State<DecksUi>, personal: State<Boolean>, safety: State<Boolean>,
    reminders: State<ReminderSettings>, together: State<TogetherUi>, dates: State<DatesUi>, map: State<MapUi>,
    pendingOverlay: MutableState<Overlay>, backOverlay: MutableState<Overlay>, mapReturn: MutableState<Overlay>,
    datesReturn: MutableState<Overlay>, pendingKey: MutableState<String?>, talkThread: MutableState<String?>,
    dateIdeaId: MutableState<String?>, dateInviteId: MutableState<String?>, receivedInvite: MutableState<Boolean>,
    showFavorites: MutableState<Boolean>, libraryOpen: MutableState<Boolean>, openedArticle: MutableState<Article?>,
    addingDate: MutableState<Boolean>, addingCustom: MutableState<Boolean>, editing: MutableState<PairDate?>,
    myPhoto: ByteArray?, openInviteNow: () -> Unit, openArchive: () -> Unit,
) {
    val close = { HomeCloseOverlay(overlay) }
    val datesUi = dates.value
    val invites = datesUi.data?.let { d -> listOfNotNull(d.incoming, d.outgoing) + d.upcoming }.orEmpty()
    when (val shown = overlay.value) {
        Overlay.NONE -> {}
        Overlay.QUESTION -> {
            val me = daily.value.day?.me?.reaction
            QuestionScreen(daily.value, pair, QuestionActions(
                onSoon = soon, onDraft = model::saveDraft, onInvite = openInviteNow,
                onClose = { model.clearDailyError(); close() }, onSafety = onSafety, onAnswer = model::answer,
                onReact = { model.react(it, me?.note) }, onNote = { model.react(me?.reaction, it) }, onArchive = openArchive,
            ))
        }
        Overlay.ARCHIVE -> ArchiveScreen(daily.value, pair, { returnToBackOverlay(backOverlay, overlay) }, onSafety)
        Overlay.THINK -> ThinkScreen(daily.value, pair, { HomeSendThought(model, overlay) }, model::setThoughtsMuted, close, onSafety)
        Overlay.INVITE -> InviteScreen(
            pair,
            onShare = {
                val code = pair.pairCode.orEmpty()
                val text = "Приглашаю в «Пару» - приложение для нас двоих: вопрос дня, игры и свидания. " +
                    "Ссылка: https://app.couples.example/app/join#join=$code · код пары $code"
                runCatching {
                    context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), "Пригласить партнёра"))
                }
                Reminders.scheduleInvite(context)
                PairAnalytics.report("onb_invite_share")
            },
            onCopy = {
                clipboard.setText(AnnotatedString(pair.pairCode.orEmpty()))
                Toast.makeText(context, "Скопировано", Toast.LENGTH_SHORT).show()
            },
            onPaywall = { openPaywall(model, overlay, backOverlay) }, onClose = close, onSafety = onSafety,
        )
        Overlay.SAFETY_B1 -> SafetyQuestionScreen(
            onAnswer = { answerSafetyQuestion(model, datesUi.data, onSafety, overlay, pendingOverlay, pair, {}, personal, backOverlay, safety, context, talkThread, pendingKey, it) },
            onClose = { setPendingOverlay(pendingOverlay, Overlay.NONE); close() }, onSafety = onSafety,
        )
        Overlay.NOTIFICATIONS -> NotificationsScreen(
            reminders.value, daily.value.day?.thoughts?.muted == true, { pickReminderTime(context, reminders, model, it) },
            { model.updateReminders(reminders.value.copy(partnerAnswered = it)) }, model::setThoughtsMuted, close, onSafety,
        )
        Overlay.CATALOG -> CatalogScreen(
            decks.value, TogetherRules.open(together.value.access),
            onDeck = { openDeckFromCatalog(model, pendingKey, overlay, context, personal, safety, pendingOverlay, decks, backOverlay, together, it) },
            onFavorites = { model.loadFavorites(); showFavoritesOr({}, showFavorites, overlay, "★ Избранное") },
            onBuyMap = { buyMapFromCatalog(model, backOverlay, overlay) }, onRetry = { HomeLoadDecks(model) },
            onClose = { dismissSheet(overlay) }, onSafety = onSafety,
        )
        Overlay.DECK, Overlay.ONE_PHONE -> DeckScreen(
            decks.value, model::moveCard, model::toggleFavorite,
            onRetry = { model.deckErrorShown(); (decks.value.deck?.id ?: pendingKey.value)?.let { model.openDeck(it) } },
            onClose = { if (shown == Overlay.DECK) closeDeckSheet(model, showFavorites, backOverlay, overlay) else closeCardsDeck(model, showFavorites, backOverlay, overlay) },
            onSafety = onSafety,
        )
        Overlay.GAME -> {
            val game by model.game.ui.collectAsStateWithLifecycle()
            if (game.deck in GameFlow.ONE_PHONE_GAMES) {
                OnePhoneGameScreen(game, { dismissGame(overlay) }, onSafety, { reloadGame(model) }, { openGamePaywall(model, backOverlay, overlay) })
            } else {
                CardGameScreen(game, model.game::move, { reloadGame(model) }, { openGamePackPaywall(model, backOverlay, overlay) }, { dismissGame(overlay) }, onSafety)
            }
        }
        Overlay.PAYWALL -> PaywallScreen(
            together.value,
            onCheckout = { onStartCheckout(model, it) },
            onPay = { email -> onPay(model, { url -> openUrl(context, url) }, email) },
            onTrial = { onStartTrial(model) }, onPromo = { onApplyPromo(model, it) },
            onCheckOrder = { model.together.checkOrder() }, onTestComplete = model.together::testComplete, onOpenUrl = { openUrl(context, it) },
            onCloseCheckout = { closeCheckout(model, backOverlay, overlay) }, onCatalog = { checkoutToCatalog(model, overlay) },
            onProfile = { checkoutToProfile(model, overlay) }, onClose = { returnToBackOverlay(backOverlay, overlay) }, onSafety = onSafety,
        )
        Overlay.TEST -> {
            val test by model.test.ui.collectAsStateWithLifecycle()
            val t = model.test
            TestScreen(test, TestActions(
                onClose = close, onSafety = onSafety, onSoon = soon, onConsent = t::setConsent, onOpenDocument = { openUrl(context, it) },
                onStart = { t.start() }, onSkipSphere = { t.start(skipSphere = true) }, onWithdrawSphere = t::withdrawSphere,
                onRefresh = { t.load() }, onAnswer = { id, v -> t.answer(id, v ?: JsonNull) }, onNext = t::next,
                onBack = { if (!t.back()) close() }, onPause = { saveAnswersAndPause(model, context, overlay) }, onExpand = t::expandDecision,
                onCheckSafe = t::checkSafe, onCheckUnsure = t::checkUnsure, onCheckNo = t::checkNo, onKeepPrivate = t::keepPrivate,
                onResolve = t::resolveConflict,
            ))
        }
        Overlay.MAP, Overlay.SHADE -> {
            val m = model.map
            BackHandler { mapBack(model, map, overlay) }
            MapScreen(map.value, pair, shown == Overlay.SHADE, MapActions(
                onClose = { mapBack(model, map, overlay) }, onSafety = onSafety, onSoon = soon, onTab = m::setTab,
                onNumbers = m::toggleNumbers, onToggle = m::toggle, onOwn = m::showOwn, onDomain = { m.openDomain(it) },
                onWords = m::toggleWords, onResume = m::resumeSharing, onInvite = openInviteNow, onRefresh = { m.load() },
                onTalk = { openTalk(model, overlay, mapReturn, personal, safety, talkThread, context, pendingOverlay, it) },
                onBuyMap = { openMapCheckout(model, backOverlay, overlay, it) },
            ))
        }
        Overlay.TALK -> {
            val talk by model.talk.ui.collectAsStateWithLifecycle()
            val t = model.talk
            val actions = TalkActions(
                onClose = { setOverlay(overlay, mapReturn.value) }, onSafety = onSafety, onRetry = { t.open(talkThread.value) },
                onCheckSafe = t::checkSafe, onCheckUnsure = t::checkUnsure, onCheckNo = t::checkNo, onKeepPrivate = t::keepPrivate,
                onChoose = t::choose, onNext = t::next, onBack = { if (!t.back()) setOverlay(overlay, mapReturn.value) }, onPause = t::pause,
                onTopics = t::topics, onMap = { openMapFromTile(pair, model, {}, personal, backOverlay, overlay, safety, context, pendingOverlay) },
            )
            BackHandler { talkBack(actions) }
            // A pause or a private choice closes the talk back to where it came from.
            LaunchedEffect(talk.closed) {
                if (talk.closed == null) return@LaunchedEffect
                setOverlay(overlay, mapReturn.value)
                talk.data?.pauseText?.takeIf { it.isNotBlank() }?.let { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
                t.closedShown()
            }
            TalkScreen(talk, actions)
        }
        Overlay.QUIZ -> {
            val quiz by model.quiz.ui.collectAsStateWithLifecycle()
            val q = model.quiz
            val actions = QuizActions(close, onSafety, { q.open() }, q::choose, q::next, { if (!q.back()) close() }, soon)
            BackHandler { quizBack(actions) }
            QuizScreen(quiz, pair, actions)
        }
        Overlay.DATES -> DatesScreen(
            datesUi,
            onIdea = { HomeOpenDateIdeaFromMenu(datesUi.data, model, overlay, backOverlay, datesReturn, dateIdeaId, context, personal, safety, pendingOverlay, it) },
            onFavorite = { toggleDateFavorite(model, it) }, onInvite = { openDateInvite(dateInviteId, dateIdeaId, overlay, it) },
            onPairDates = { HomeOpenPairDatesAgain(model, overlay, context, personal, safety, pendingOverlay) },
            onPaywall = { openDatesPaywall(model, backOverlay, overlay) }, onRetry = { model.dates.load() },
            onBack = { datesBack(model, dates, overlay) }, onSafety = onSafety,
        )
        Overlay.DATE_CARD -> DateCardScreen(
            datesUi, dateIdeaId.value,
            onInvite = { inviteFromDateCard(pair, receivedInvite, overlay, context, personal, safety, pendingOverlay) },
            onFavorite = { model.dates.favorite(it) }, onPaywall = { openPaywall(model, overlay, backOverlay) },
            onBack = { homeLambda234_0(datesReturn, overlay) }, onSafety = onSafety,
        )
        Overlay.DATE_INVITE -> DateInviteScreen(
            datesUi, dateIdeaId.value, pair, receivedInvite.value, { minutes, picked -> pickTime(context, minutes, picked) },
            { idea, at, note -> datesUi.data?.let { homeLambda243_0(it, model, idea, receivedInvite, context, pair, overlay, at, note) } },
            { homeLambda238_0(receivedInvite, overlay) }, onSafety,
        )
        Overlay.DATE_RECEIVED -> DateReceivedScreen(
            datesUi, dateInviteId.value, pair, { acceptInvite(model, it) }, { postponeInvite(model, it, overlay) },
            { (invites.firstOrNull { it.id == dateInviteId.value } ?: datesUi.data?.incoming)?.let { openInviteIdea(it, dateIdeaId, receivedInvite, overlay) } },
            { dismissInviteSheet(overlay) }, onSafety,
        )
        Overlay.DATE_CONFIRMED -> {
            val id = datesUi.confirmedInvite?.id ?: dateInviteId.value
            val reminderOn = remember(id) { mutableStateOf(id?.let(model::dateReminder) ?: true) }
            DateConfirmedScreen(
                datesUi, dateInviteId.value, pair, isReminderOn(reminderOn), { invite, on -> toggleDateReminder(model, invite, reminderOn, on) },
                { invite, idea -> if (idea != null) onAddInviteToCalendar(invite, idea, context) else addToCalendar(context, invite, null) },
                { dismissConfirmation(model, overlay) }, onSafety,
            )
        }
        Overlay.PAIR_DATES -> PairDatesScreen(
            datesUi, pair, addingCustom.value, editing.value,
            onAddStart = { startAddingDate(addingDate); pickDate(context, Calendar.getInstance()) { addStartDate(model, addingDate, it) } },
            onAddCustom = { startAddingCustomDate(addingCustom) }, onCancelCustom = { cancelAddingCustomDate(addingCustom) },
            onSaveCustom = { kind, title, day, month, year -> addCustomDate(model, addingCustom, kind, title, day, month, year) },
            onEdit = { editPairDate(editing, it) }, onCalendar = { onAddPairDateToCalendar(context, it) },
            onRemindWeek = { model.dates.remindWeek(it) }, onClose = { cancelDateEdit(editing); dismissDatesScreen(overlay) }, onSafety = onSafety,
            editActions = { date -> DeleteDateText(date); DeleteDateButton(model, date, editing); KeepDateButton(editing) },
        )
        Overlay.PHOTO -> PhotoScreen(pair.displayName, partnerName(pair), myPhoto, null, close, model::setMyPhoto, close, model::deleteMyPhoto)
        Overlay.LIBRARY -> LibraryScreen({ openArticle(openedArticle, overlay, it) }, { dismissLibrary(overlay) }, onSafety)
        Overlay.ARTICLE -> openedArticle.value?.let { ArticleScreen(it, { closeArticle(libraryOpen, overlay) }, onSafety) }
        Overlay.WEEK -> {
            val weeks by model.weeks.ui.collectAsStateWithLifecycle()
            WeekScreen(weeks, { closeWeeks(model, overlay) }, onSafety, { day, done -> markWeek(model, day, done) }, model.weeks::restart,
                { openWeeksPaywall(model, backOverlay, overlay) })
        }
        else -> GameOverlay(model, pair, shown, close, onSafety)
    }
}

/*
 * Routes an Overlay value to one game screen and passes each screen the shared PairState plus the
 * close and safety callbacks. Detective, mines, battleship and durak each ask the view model for a
 * sync object under their own string key, so each game's sync stays separate.
 */
// Shows the chosen game full screen; networked games get a sync channel that is rebuilt when the pair changes.
@Composable
private fun GameOverlay(
    model: AppViewModel,
    state: PairState,
    overlay: Overlay,
    onClose: () -> Unit,
    onSafety: () -> Unit,
) {
    // Runs before the branch, so it applies to whichever game is shown.
    KeepScreenOnAndLocked()
    // An Overlay with no case below falls to the empty else branch and draws nothing.
    when (overlay) {
        Overlay.TRUTH -> TruthOrDareBottle(BottleLook.CANDLES, state, onClose, onSafety)
        Overlay.DETECTIVE -> {
            // Keying remember on pairId keeps one sync across recompositions and calls gameSync
            // again only when pairId differs.
            val sync = remember(state.pairId) { model.gameSync("detective") }
            DetectiveScreen(state, sync, onClose, onSafety)
        }
        Overlay.MINES -> {
            val sync = remember(state.pairId) { model.gameSync("mines") }
            MinesweeperScreen(state, sync, onClose, onSafety)
        }
        Overlay.BATTLESHIP -> {
            val sync = remember(state.pairId) { model.gameSync("battleship") }
            BattleshipScreen(state, sync, onClose, onSafety)
        }
        // Erudit, checkers, hangman, tic-tac-toe and dice get no sync object from the model.
        Overlay.ERUDIT -> EruditScreen(state, onClose, onSafety)
        Overlay.DURAK -> {
            val sync = remember(state.pairId) { model.gameSync("durak") }
            // gameSync can return null, and durak then falls back to the screen that takes no
            // sync.
            if (sync != null) DurakOnlineScreen(state, sync, onClose, onSafety) else DurakScreen(state, onClose, onSafety)
        }
        Overlay.CHECKERS -> CheckersScreen(state, onClose, onSafety)
        Overlay.HANGMAN -> HangmanScreen(state, onClose, onSafety)
        Overlay.TIC_TAC_TOE -> TicTacToeScreen(state, onClose, onSafety)
        Overlay.TENDER_DICE -> TenderDiceScreen(state, onClose, onSafety)
        else -> {}
    }
}
