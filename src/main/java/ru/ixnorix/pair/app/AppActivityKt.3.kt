/*
 * Picks the top-level screen to draw for the current AppScreen value and wires each screen's
 * callbacks to AppViewModel methods or to handlers passed in by the caller. While the app is
 * starting or on the onboarding step, a splash screen is drawn in front until a saved flag marks
 * it finished. After that, the when branches render the starting, entry, setup, failure,
 * closed-space or home content. On the home screen, photo bytes from the model's photo flow are
 * decoded into bitmaps and handed to nested composables through LocalPairPhotos.
 */
package ru.ixnorix.pair.app

import android.graphics.BitmapFactory
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import ru.ixnorix.pair.app.ui.SpaceClosedScreen
import ru.ixnorix.pair.app.ui.SplashScreen
import ru.ixnorix.pair.app.ui.StartingScreen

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
        SplashScreen(onAnimationFinished = { if (onboardingNow) splashDone = true } )
        // The early return keeps the when below from composing any screen underneath the splash.
        return
    }
    when (screen) {
        AppScreen.Starting -> StartingScreen()
        is AppScreen.Entry -> {
            // Вне онбординга системный «назад» возвращает на предыдущий шаг входа.
            if (screen.state.step != EntryStep.ONBOARDING) BackHandler { model.entryBack() }
            // Most actions map directly onto a model method; signInSocial wraps startSocial in a
            // lambda, openSafety uses the caller's handler, and both consentBack and
            // sociallivePhoto go to entryNotNow.
            EntryFlow(
                screen.state,
                EntryActions(
                    start = model::entryStart,
                    haveCode = model::entryHaveCode,
                    back = model::entryBack,
                    previewInvite = model::previewInvite,
                    acceptInvite = model::acceptInvite,
                    requestCode = model::requestCode,
                    verifyCode = model::verifyCode,
                    setConsent = model::setPersonalDataConsent,
                    acceptConsent = model::acceptConsent,
                    saveProfile = model::finishProfile,
                    openSafety = onSafety,
                    signInSocial = { model.startSocial(it) },
                    signInEmail = model::entrySignIn,
                    registerEmail = model::chooseCreate,
                    emailBack = model::entrySignOut,
                    consentBack = model::entryNotNow,
                    goEmail = model::entryEmail,
                    aboutDone = model::aboutDone,
                    pickLeftPhoto = model::setPhoto,
                    doneLeftPhoto = model::photoDone,
                    underAgeDone = model::underAgeDone,
                    switchGo = model::switchGo,
                    sociallivePhoto = model::entryNotNow,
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
