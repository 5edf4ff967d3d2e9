/*
 * Builds the app root's overlay wiring in Compose. A disposable effect reports whether an overlay
 * should show, and appRootContent turns three shared MutableState flags into callbacks for
 * AppScreens. The effect reads the same flags that those callbacks write. SafetyOverlay builds the
 * SafetyHub.
 */
package ru.ixnorix.pair.app

import android.graphics.BitmapFactory
import androidx.activity.compose.BackHandler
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
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.asImageBitmap
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import ru.ixnorix.pair.app.ui.CenteredMessage
import ru.ixnorix.pair.app.ui.EntryActions
import ru.ixnorix.pair.app.ui.EntryFlow
import ru.ixnorix.pair.app.ui.LocalPairPhotos
import ru.ixnorix.pair.app.ui.PairPhotoBitmaps
import ru.ixnorix.pair.app.ui.SafetyHub
import ru.ixnorix.pair.app.ui.SpaceClosedScreen
import ru.ixnorix.pair.app.ui.SplashScreen
import ru.ixnorix.pair.app.ui.StartingScreen

// Reports whether an overlay is shown: safety is asked or home is secure,
// while neutral is not asked.
private fun DisposableEffectScope.appRootVisibilityEffect(
    onVisibleChanged: (Boolean) -> Unit,
    neutralAsked: MutableState<Boolean>,
    safetyAsked: MutableState<Boolean>,
    homeSecure: MutableState<Boolean>,
): DisposableEffectResult {
    // For example, if neutral is not asked and home is secure, this reports true. If neutral is
    // asked, it reports false whatever the other flags hold.
    onVisibleChanged(
        !neutralAsked.value && (safetyAsked.value || homeSecure.value)
    )
    // There is nothing to undo on dispose. Each run of the effect makes one report.
    return onDispose { }
}

@Composable
private fun appRootContent(
    model: AppViewModel,
    leaveApp: () -> Unit,
    soon: () -> Unit,
    safetyAsked: MutableState<Boolean>,
    neutralAsked: MutableState<Boolean>,
    currentScreen: State<AppScreen>,
    homeSecure: MutableState<Boolean>,
) {
    val screen = currentScreen.value

    // Keyed on the state object, so AppScreens gets the same lambda across recompositions while
    // the same MutableState is passed.
    val askSafety = remember(safetyAsked) { { safetyAsked.value = true } }
    val askNeutral = remember(neutralAsked) { { neutralAsked.value = true } }
    val setHomeSecure = remember { { secure: Boolean -> homeSecure.value = secure } }

    AppScreens(
        model,
        screen,
        leaveApp,
        soon,
        askSafety,
        askNeutral,
        setHomeSecure,
    )
}

/**
 * The screen under the root's safety overlay. AppScreens' safety, neutral and secure requests
 * land in three flags; the visibility effect reads them on each change and hands a safety or
 * neutral request on to the root once.
 */
@Composable
internal fun MainScreen(
    viewModel: AppViewModel,
    screen: AppScreen,
    secure: Boolean,
    leaveApp: () -> Unit,
    comingSoon: () -> Unit,
    onSafety: () -> Unit,
    onNeutral: () -> Unit,
) {
    val safetyAsked = remember { mutableStateOf(false) }
    val neutralAsked = remember { mutableStateOf(false) }
    val homeSecure = remember { mutableStateOf(secure) }
    val current = rememberUpdatedState(screen)
    DisposableEffect(safetyAsked.value, neutralAsked.value, homeSecure.value) {
        appRootVisibilityEffect(
            { shown ->
                if (neutralAsked.value) onNeutral()
                else if (shown && safetyAsked.value) { safetyAsked.value = false; onSafety() }
            },
            neutralAsked,
            safetyAsked,
            homeSecure,
        )
    }
    appRootContent(viewModel, leaveApp, comingSoon, safetyAsked, neutralAsked, current, homeSecure)
}

@Composable
internal fun SafetyOverlay(
    model: AppViewModel,
    screen: AppScreen,
    soon: () -> Unit,
    onClose: () -> Unit,
    onQuickExit: () -> Unit,
) {
    // The extra actions are only offered on the home screen.
    val onPair: (() -> Unit)? = if (screen is AppScreen.Home) remember(onClose, model) {
        { onClose(); model.requestSafety() }
    } else null
    // Like onPair, this closes the hub before calling the model. Off the home screen, SafetyHub
    // receives null here.
    val onVideo: (() -> Unit)? = if (screen is AppScreen.Home) remember(onClose, model) {
        { onClose(); model.requestDeck("for-me") }
    } else null
    SafetyHub(
        onClose,
        onQuickExit,
        soon,
        onPair,
        onVideo,
    )
}

/*
 * Picks the top-level screen to draw for the current AppScreen value and wires each screen's
 * callbacks to AppViewModel methods or to handlers passed in by the caller. While the app is
 * starting or on the onboarding step, a splash screen is drawn in front until a saved flag marks
 * it finished. After that, the when branches render the starting, entry, setup, failure,
 * closed-space or home content. On the home screen, photo bytes from the model's photo flow are
 * decoded into bitmaps and handed to nested composables through LocalPairPhotos.
 */
/**
 * The screen arrives as a parameter rather than being read from the model here, so the caller
 * controls which state is drawn; leaveApp, soon, onSafety, onNeutral and onSecure are passed
 * straight through to child screens.
 */
@Composable
private fun AppScreens(
    model: AppViewModel,
    screen: AppScreen,
    leaveApp: () -> Unit,
    soon: () -> Unit,
    onSafety: () -> Unit,
    onNeutral: () -> Unit,
    onSecure: (Boolean) -> Unit,
) {
    // Сплэш показывается на старте и на онбординге, пока не отмечен как пройденный.
    var splashDone by rememberSaveable { mutableStateOf(false) }
    // The start time is kept with rememberSaveable, so after a configuration change the two-second
    // wait still counts from the first display instead of starting over.
    val splashSince = rememberSaveable { System.currentTimeMillis() }
    val onboardingNow = screen is AppScreen.Entry && screen.state.step == EntryStep.ONBOARDING
    // On Starting alone nothing here sets splashDone, so the splash stays until the screen
    // changes; once the flag is true the splash is not shown again, even if the screen returns to
    // Starting.
    if (!splashDone && (screen == AppScreen.Starting || onboardingNow)) {
        // LaunchedEffect keyed on Unit starts once when this branch first composes on onboarding,
        // and it is cancelled if the branch leaves composition.
        if (onboardingNow) {
            // На онбординге сплэш держится до 2 секунд с момента первого показа.
            LaunchedEffect(Unit) {
                val passed = System.currentTimeMillis() - splashSince
                // For example, if 1500 ms have passed the delay is 500 ms; after 2500 ms the value
                // is clamped to 0, so the flag is set at once.
                delay((2000L - passed).coerceAtLeast(0L))
                splashDone = true
            }
        }
        // Конец анимации сплэша закрывает его только на онбординге.
        SplashScreen(onTap = { if (onboardingNow) splashDone = true } )
        // The early return keeps the when below from composing any screen underneath the splash.
        return
    }
    when (screen) {
        AppScreen.Starting -> StartingScreen()
        is AppScreen.Entry -> {
            // Вне онбординга системный «назад» возвращает на предыдущий шаг входа.
            if (screen.state.step != EntryStep.ONBOARDING) BackHandler { model.entryBack() }
            // Most actions map directly onto a model method; onSocial wraps startSocial in a
            // lambda, onSafety uses the caller's handler, and both onNotNow and onCreateOwn go to
            // entryNotNow.
            EntryFlow(
                screen.state,
                EntryActions(
                    onStart = model::entryStart,
                    onHaveCode = model::entryHaveCode,
                    onBack = model::entryBack,
                    onPreview = model::previewInvite,
                    onAcceptInvite = model::acceptInvite,
                    onRequestCode = model::requestCode,
                    onVerify = model::verifyCode,
                    onConsent = model::setPersonalDataConsent,
                    onAcceptConsent = model::acceptConsent,
                    onProfile = model::finishProfile,
                    onSafety = onSafety,
                    onSocial = { model.startSocial(it) },
                    onSignIn = model::entrySignIn,
                    onChooseCreate = model::chooseCreate,
                    onSignOut = model::entrySignOut,
                    onNotNow = model::entryNotNow,
                    onEmailStart = model::entryEmail,
                    onAbout = model::aboutDone,
                    onPhoto = model::setPhoto,
                    onPhotoNext = model::photoDone,
                    onUnderAge = model::underAgeDone,
                    onSwitchGo = model::switchGo,
                    onCreateOwn = model::entryNotNow,
                ),
            )
        }
        AppScreen.Setup -> SetupRoot(model)
        is AppScreen.Failed -> CenteredMessage(
            if (screen.offline) "Нет соединения" else "Не получилось открыть «Пару»",
            if (screen.offline) "Проверьте интернет и попробуйте ещё раз."
            else "Сервер не ответил. Ваши данные сохранены - попробуйте ещё раз.",
            "Повторить",
            model::start,
        )
        AppScreen.Closed -> {
            // Системный «назад» на закрытом пространстве выходит из приложения.
            BackHandler { leaveApp() }
            // onSignIn goes to the caller's soon handler rather than to a model method.
            SpaceClosedScreen(
                onExit = leaveApp,
                onSafety = onSafety,
                onSignIn = soon,
                onNewSpace = model::newSpace,
                onEnterInvite = model::enterPartnerCode,
            )
        }
        is AppScreen.Home -> {
            // Байты фото декодируются один раз на новое значение и передаются вниз через CompositionLocal.
            val photos = model.photos.collectAsStateWithLifecycle().value
            // Because the key is photos, decoding runs again only when the flow emits a new value;
            // a missing or undecodable byte array leaves that side null.
            val pairPhotos = remember(photos) {
                PairPhotoBitmaps(
                    me = photos.me?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() },
                    partner = photos.partner?.let { BitmapFactory.decodeByteArray(it, 0, it.size)?.asImageBitmap() },
                )
            }
            // Home and anything it composes can read the decoded bitmaps from LocalPairPhotos
            // without taking them as parameters.
            CompositionLocalProvider(LocalPairPhotos provides pairPhotos) {
                Home(model, screen, onSafety, soon, onNeutral, onSecure)
            }
        }
    }
}
