/*
 * Builds the app root's overlay wiring in Compose. A disposable effect reports whether an overlay
 * should show, and appRootContent turns three shared MutableState flags into callbacks for
 * AppScreens. The effect reads the same flags that those callbacks write. SafetyOverlay builds the
 * SafetyHub.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import ru.ixnorix.pair.app.ui.SafetyHub

// Reports whether an overlay is shown: the add-anchor flag or the safety hub is up,
// while the profile forward is not.
private fun DisposableEffectScope.appRootVisibilityEffect(
    onVisibleChanged: (Boolean) -> Unit,
    profileForwardPresent: MutableState<Boolean>,
    addAnchorFlagPresent: MutableState<Boolean>,
    safetyHubVisible: MutableState<Boolean>,
): DisposableEffectResult {
    // For example, if profile forward is false and the safety hub is true, this reports true. If
    // profile forward is true, it reports false whatever the other flags hold.
    onVisibleChanged(
        !profileForwardPresent.value && (addAnchorFlagPresent.value || safetyHubVisible.value)
    )
    // There is nothing to undo on dispose. Each run of the effect makes one report.
    return onDispose { }
}

@Composable
private fun appRootContent(
    model: AppViewModel,
    function: () -> Unit,
    function1: () -> Unit,
    addAnchorFlagPresent: MutableState<Boolean>,
    profileForwardPresent: MutableState<Boolean>,
    backstack: State<AppScreen>,
    safetyHubVisible: MutableState<Boolean>,
) {
    val screen = backstack.value

    // Keyed on the state object, so AppScreens gets the same lambda across recompositions while
    // the same MutableState is passed.
    val openAddAnchor = remember(addAnchorFlagPresent) { { addAnchorFlagPresent.value = true } }
    val openProfile = remember(profileForwardPresent) { { profileForwardPresent.value = true } }
    val showSafetyHub = remember { { visible: Boolean -> safetyHubVisible.value = visible } }

    AppScreens(
        model,
        screen,
        function,
        function1,
        openAddAnchor,
        openProfile,
        showSafetyHub,
    )
}

@Composable
private fun SafetyOverlay(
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
