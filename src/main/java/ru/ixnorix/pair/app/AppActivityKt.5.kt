/*
 * Keeps the Home, AppRoot, AppScreens and GameOverlay composables reachable through top-level
 * functions that take every needed value as a parameter. The upper group gives each Home lambda
 * body a function with the same parameter list, so a reference to it can stand in for the body.
 * Through these, the view model, star-projected Compose state holders, a Context and data such as
 * PairDate, DateInvite, DateIdea and DatesOverview reach the body. The lower group re-runs a
 * composable with its original arguments, the supplied Composer and an adjusted changed mask. No
 * state lives here, and every value is borrowed from the caller for one call.
 */
package ru.ixnorix.pair.app

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.updateChangedFlags
import java.util.Calendar
import ru.ixnorix.pair.app.net.DateIdea
import ru.ixnorix.pair.app.net.DateInvite
import ru.ixnorix.pair.app.net.DatesOverview
import ru.ixnorix.pair.app.net.PairDate
import ru.ixnorix.pair.app.net.PairState

// Forwarders that hand their arguments unchanged to the Home lambda bodies.

fun refHomeLambda354_3_0(model: AppViewModel, state: MutableState<*>): Unit =
    homeLambda354_3_0(model, state)

/**
 * Arguments reach the target in exactly the declared order. Several parameters share the types
 * MutableState<*> and State<*>, so swapping two of them would still compile but give the body the
 * wrong holder. Any reordering must be mirrored in homeLambda354_0_59_0 itself.
 */
fun refHomeLambda354_0_59_0(
    state: MutableState<*>, model: AppViewModel, second: MutableState<*>, context: Context,
    third: State<*>, fourth: State<*>, fifth: MutableState<*>,
): Unit = homeLambda354_0_59_0(state, model, second, context, third, fourth, fifth)

/**
 * Because it takes a Composer and a changed mask, homeLambda354_0_5 runs inside whatever
 * composition the caller is in. The mask is passed as given, whereas the restart functions below
 * set bit 0 before calling.
 */
fun refHomeLambda354_0_5(
    date: PairDate, calendar: Calendar, state: MutableState<*>, second: State<*>, third: State<*>,
    composer: Composer, changed: Int,
): Unit = homeLambda354_0_5(date, calendar, state, second, third, composer, changed)

/**
 * Here the PairState comes first and the action second. refHomeLambda354_0_23_0 and
 * refHomeLambda354_0_78_0 put the view model before the action instead, so keep each order tied to
 * its own target.
 */
fun refHomeLambda354_0_35_0(
    state: PairState, action: () -> Unit, model: AppViewModel, second: State<*>, third: MutableState<*>,
    fourth: MutableState<*>, fifth: State<*>, context: Context, sixth: MutableState<*>,
): Unit = homeLambda354_0_35_0(state, action, model, second, third, fourth, fifth, context, sixth)

/**
 * The changed value is not adjusted, so homeLambda280_1 sees exactly the per-parameter bits the
 * caller computed for model, date and state.
 */
fun refHomeLambda280_1(
    model: AppViewModel, date: PairDate, state: MutableState<*>, composer: Composer, changed: Int,
): Unit = homeLambda280_1(model, date, state, composer, changed)

/**
 * This has the same parameter shape as refHomeLambda354_0_59_0 but is routed to a different body,
 * so the two are not interchangeable even though their signatures match.
 */
fun refHomeLambda354_0_15_0(
    state: MutableState<*>, model: AppViewModel, second: MutableState<*>, context: Context,
    third: State<*>, fourth: State<*>, fifth: MutableState<*>,
): Unit = homeLambda354_0_15_0(state, model, second, context, third, fourth, fifth)

/**
 * Nothing here inspects kind, title, index, index2 or the nullable value. Any null handling or
 * range rule for them belongs to homeLambda287_0.
 */
fun refHomeLambda287_0(
    model: AppViewModel, state: MutableState<*>, kind: String, title: String, index: Int, index2: Int,
    value: Int?,
): Unit = homeLambda287_0(model, state, kind, title, index, index2, value)

/**
 * The holder is star-projected, so this forwarder can neither read nor write its value; only the
 * target knows the element type.
 */
fun refHomeLambda289_0(state: MutableState<*>): Unit = homeLambda289_0(state)

fun refHomeLambda283_0(state: MutableState<*>): Unit = homeLambda283_0(state)

fun refHomeLambda354_0_65_0(state: MutableState<*>): Unit = homeLambda354_0_65_0(state)

fun refHomeLambda293_0(state: MutableState<*>): Unit = homeLambda293_0(state)

/**
 * The two holders have identical types, so their position is the only thing that tells
 * homeLambda234_0 which is which.
 */
fun refHomeLambda234_0(state: MutableState<*>, second: MutableState<*>): Unit =
    homeLambda234_0(state, second)

/**
 * The view model leads, followed by two holders of the same type; a swapped call site compiles
 * without complaint.
 */
fun refHomeLambda326_0(model: AppViewModel, state: MutableState<*>, second: MutableState<*>): Unit =
    homeLambda326_0(model, state, second)

fun refHomeLambda297_0(state: MutableState<*>): Unit = homeLambda297_0(state)

fun refHomeLambda275_0(state: MutableState<*>): Unit = homeLambda275_0(state)

fun refHomeLambda238_0(state: MutableState<*>, second: MutableState<*>): Unit =
    homeLambda238_0(state, second)

/**
 * This order is PairState, then view model, then action, which differs from
 * refHomeLambda354_0_35_0 even though the remaining six parameters line up.
 */
fun refHomeLambda354_0_23_0(
    state: PairState, model: AppViewModel, action: () -> Unit, second: State<*>, third: MutableState<*>,
    fourth: MutableState<*>, fifth: State<*>, context: Context, sixth: MutableState<*>,
): Unit = homeLambda354_0_23_0(state, model, action, second, third, fourth, fifth, context, sixth)

fun refHomeLambda354_0_50_0(state: MutableState<*>): Unit = homeLambda354_0_50_0(state)

fun refHomeLambda231_0(state: MutableState<*>, second: MutableState<*>): Unit =
    homeLambda231_0(state, second)

fun refHomeLambda354_11_0(state: MutableState<*>): Unit = homeLambda354_11_0(state)

fun refHomeLambda346_0(
    model: AppViewModel, state: MutableState<*>, second: MutableState<*>, third: MutableState<*>,
): Unit = homeLambda346_0(model, state, second, third)

fun refHomeLambda354_0_62_0(state: MutableState<*>): Unit = homeLambda354_0_62_0(state)

/**
 * The forwarder has no branch on z, so both true and false reach homeLambda261_0 together with the
 * DateInvite.
 */
fun refHomeLambda261_0(model: AppViewModel, invite: DateInvite, state: MutableState<*>, z: Boolean): Unit =
    homeLambda261_0(model, invite, state, z)

fun refHomeLambda354_0_24_0(
    model: AppViewModel, state: MutableState<*>, second: MutableState<*>, third: State<*>, fourth: State<*>,
    fifth: MutableState<*>, context: Context, sixth: MutableState<*>,
): Unit = homeLambda354_0_24_0(model, state, second, third, fourth, fifth, context, sixth)

/**
 * This matches refHomeLambda354_0_23_0 parameter for parameter but calls homeLambda354_0_78_0, so
 * pick the forwarder by target, not by signature.
 */
fun refHomeLambda354_0_78_0(
    state: PairState, model: AppViewModel, action: () -> Unit, second: State<*>, third: MutableState<*>,
    fourth: MutableState<*>, fifth: State<*>, context: Context, sixth: MutableState<*>,
): Unit = homeLambda354_0_78_0(state, model, action, second, third, fourth, fifth, context, sixth)

fun refHomeLambda262_0(model: AppViewModel, state: MutableState<*>): Unit =
    homeLambda262_0(model, state)

/**
 * This is the only forwarder whose sole argument is a Context, and it keeps no reference to it
 * after returning.
 */
fun refHomeLambda354_0_39_0(context: Context): Unit = homeLambda354_0_39_0(context)

fun refHomeLambda354_0_47_0(state: MutableState<*>): Unit = homeLambda354_0_47_0(state)

/**
 * It takes only the PairDate plus the composition arguments, with no view model or state holder,
 * so the body can draw only from the date it is handed.
 */
fun refHomeLambda280_3(date: PairDate, composer: Composer, changed: Int): Unit =
    homeLambda280_3(date, composer, changed)

fun refHomeLambda354_4_0(action: () -> Unit, state: MutableState<*>): Unit =
    homeLambda354_4_0(action, state)

/**
 * s and s1 are adjacent String parameters, so a call that swaps them still compiles and silently
 * changes what homeLambda354_7_0 receives.
 */
fun refHomeLambda354_7_0(model: AppViewModel, state: MutableState<*>, s: String, s1: String, z: Boolean): Unit =
    homeLambda354_7_0(model, state, s, s1, z)

fun refHomeLambda354_0_96_0(
    model: AppViewModel, state: MutableState<*>, context: Context, second: State<*>, third: State<*>,
    fourth: MutableState<*>,
): Unit = homeLambda354_0_96_0(model, state, context, second, third, fourth)

fun refHomeLambda354_0_41_0(state: MutableState<*>): Unit = homeLambda354_0_41_0(state)

fun refHomeLambda354_0_42_0(state: MutableState<*>): Unit = homeLambda354_0_42_0(state)

fun refHomeLambda354_0_22_0(
    state: MutableState<*>, context: Context, second: State<*>, third: State<*>, fourth: MutableState<*>,
): Unit = homeLambda354_0_22_0(state, context, second, third, fourth)

/**
 * Every argument must be supplied in one call, including the overview, the idea, the PairState,
 * two holders, the Context and the trailing at and note strings.
 */
fun refHomeLambda243_0(
    overview: DatesOverview, model: AppViewModel, idea: DateIdea, state: MutableState<*>, context: Context,
    second: PairState, third: MutableState<*>, at: String, note: String,
): Unit = homeLambda243_0(overview, model, idea, state, context, second, third, at, note)

fun refHomeLambda354_0_99_0(
    state: MutableState<*>, context: Context, second: State<*>, third: State<*>, fourth: MutableState<*>,
): Unit = homeLambda354_0_99_0(state, context, second, third, fourth)

/**
 * Ten parameters alternate between MutableState<*> and State<*>. Counting positions from the view
 * model is the reliable way to match a call site to homeLambda354_0_8_0.
 */
fun refHomeLambda354_0_8_0(
    model: AppViewModel, state: MutableState<*>, second: MutableState<*>, context: Context, third: State<*>,
    fourth: State<*>, fifth: MutableState<*>, sixth: State<*>, seventh: MutableState<*>, eighth: State<*>,
): Unit = homeLambda354_0_8_0(model, state, second, context, third, fourth, fifth, sixth, seventh, eighth)

fun refHomeLambda354_0_7_0(
    model: AppViewModel, state: MutableState<*>, context: Context, second: State<*>, third: State<*>,
    fourth: MutableState<*>,
): Unit = homeLambda354_0_7_0(model, state, context, second, third, fourth)

fun refHomeLambda339_0(
    model: AppViewModel, state: MutableState<*>, second: MutableState<*>, third: MutableState<*>,
): Unit = homeLambda339_0(model, state, second, third)

/**
 * The PairState and DatesOverview come before three holders, and the Composer and changed mask
 * close the list as in the other composition forwarders.
 */
fun refHomeLambda354_0_10(
    state: PairState, overview: DatesOverview, second: MutableState<*>, third: MutableState<*>,
    fourth: MutableState<*>, composer: Composer, changed: Int,
): Unit = homeLambda354_0_10(state, overview, second, third, fourth, composer, changed)

/**
 * This has the same ten-parameter shape as refHomeLambda354_0_8_0 but calls homeLambda354_0_17_0.
 */
fun refHomeLambda354_0_17_0(
    model: AppViewModel, state: MutableState<*>, second: MutableState<*>, context: Context, third: State<*>,
    fourth: State<*>, fifth: MutableState<*>, sixth: State<*>, seventh: MutableState<*>, eighth: State<*>,
): Unit = homeLambda354_0_17_0(model, state, second, context, third, fourth, fifth, sixth, seventh, eighth)

fun refHomeLambda254_0(model: AppViewModel, state: MutableState<*>): Unit =
    homeLambda254_0(model, state)

/**
 * Only the view model and one String are needed; the String goes to homeLambda298_0 untouched.
 */
fun refHomeLambda298_0(model: AppViewModel, s: String): Unit = homeLambda298_0(model, s)

/**
 * With eleven parameters this is the longest list here, and the lone String s comes last after
 * seven state holders and a Context.
 */
fun refHomeLambda354_0_71_0(
    overview: DatesOverview, model: AppViewModel, state: MutableState<*>, second: MutableState<*>,
    third: MutableState<*>, fourth: MutableState<*>, context: Context, fifth: State<*>, sixth: State<*>,
    seventh: MutableState<*>, s: String,
): Unit = homeLambda354_0_71_0(overview, model, state, second, third, fourth, context, fifth, sixth, seventh, s)

fun refHomeLambda342_0(
    model: AppViewModel, state: MutableState<*>, second: MutableState<*>, third: MutableState<*>,
): Unit = homeLambda342_0(model, state, second, third)

fun refHomeLambda272_0(state: MutableState<*>): Unit = homeLambda272_0(state)

/**
 * The DateInvite comes first, ahead of three holders of the same type whose order must match
 * homeLambda251_0.
 */
fun refHomeLambda251_0(
    invite: DateInvite, state: MutableState<*>, second: MutableState<*>, third: MutableState<*>,
): Unit = homeLambda251_0(invite, state, second, third)

// Restart lambdas: re-run the composable with the caller's changed flags, forcing bit 0.

internal fun appRootLambda16(
    model: AppViewModel, action: () -> Unit, onToggle: (Boolean) -> Unit, changed: Int,
    composer: Composer, scopeChanged: Int,
): Unit {
    // Worked example: a caller mask of 6 becomes 7 after the or, and a mask of 7 stays 7, so bit 0
    // is set whatever the caller passed. updateChangedFlags then rewrites that value before
    // AppRoot receives it as its changed argument.
    AppRoot(model, action, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}

internal fun appRootLambda18(
    model: AppViewModel, action: () -> Unit, onToggle: (Boolean) -> Unit, changed: Int,
    composer: Composer, scopeChanged: Int,
): Unit {
    // This body is identical to appRootLambda16, so any change to how AppRoot is re-invoked has to
    // be made in both.
    AppRoot(model, action, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}

internal fun appScreensLambda37(
    model: AppViewModel, screen: AppScreen, action: () -> Unit, action1: () -> Unit, action2: () -> Unit,
    action3: () -> Unit, onToggle: (Boolean) -> Unit, changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    // AppScreens gets back the AppScreen value and the four actions exactly as the caller gave
    // them, so the repeated call renders that same screen argument.
    AppScreens(model, screen, action, action1, action2, action3, onToggle, composer,
        updateChangedFlags(changed or 1))
    return Unit
}

internal fun appScreensLambda6(
    model: AppViewModel, screen: AppScreen, action: () -> Unit, action1: () -> Unit, action2: () -> Unit,
    action3: () -> Unit, onToggle: (Boolean) -> Unit, changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    // This body is identical to appScreensLambda37, and both apply the same mask adjustment before
    // calling AppScreens.
    AppScreens(model, screen, action, action1, action2, action3, onToggle, composer,
        updateChangedFlags(changed or 1))
    return Unit
}

internal fun gameOverlayLambda4(
    model: AppViewModel, state: PairState, overlay: Overlay, action: () -> Unit, action1: () -> Unit,
    changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    // The PairState and Overlay given by the caller are handed straight back to GameOverlay, so
    // the repeated call draws that same overlay for that same state.
    GameOverlay(model, state, overlay, action, action1, composer, updateChangedFlags(changed or 1))
    return Unit
}

internal fun homeLambda185(
    model: AppViewModel, home: AppScreen.Home, action: () -> Unit, action1: () -> Unit, action2: () -> Unit,
    onToggle: (Boolean) -> Unit, changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    // Home receives the original AppScreen.Home value together with the three actions and
    // onToggle. With a caller mask of 4, the or produces 5 before updateChangedFlags runs.
    Home(model, home, action, action1, action2, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}

internal fun homeLambda194(
    model: AppViewModel, home: AppScreen.Home, action: () -> Unit, action1: () -> Unit, action2: () -> Unit,
    onToggle: (Boolean) -> Unit, changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    // This repeats homeLambda185 step for step, so Home is called with the same argument order and
    // mask rule.
    Home(model, home, action, action1, action2, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}

internal fun homeLambda199(
    model: AppViewModel, home: AppScreen.Home, action: () -> Unit, action1: () -> Unit, action2: () -> Unit,
    onToggle: (Boolean) -> Unit, changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    Home(model, home, action, action1, action2, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}

internal fun homeLambda204(
    model: AppViewModel, home: AppScreen.Home, action: () -> Unit, action1: () -> Unit, action2: () -> Unit,
    onToggle: (Boolean) -> Unit, changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    // The argument order here is model, home, the three actions, onToggle, Composer and then the
    // adjusted mask, and it must stay in step with Home's parameter list.
    Home(model, home, action, action1, action2, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}

internal fun homeLambda211(
    model: AppViewModel, home: AppScreen.Home, action: () -> Unit, action1: () -> Unit, action2: () -> Unit,
    onToggle: (Boolean) -> Unit, changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    Home(model, home, action, action1, action2, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}

internal fun homeLambda213(
    model: AppViewModel, home: AppScreen.Home, action: () -> Unit, action1: () -> Unit, action2: () -> Unit,
    onToggle: (Boolean) -> Unit, changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    // This also sets bit 0 before updateChangedFlags, so a caller mask of 0 arrives as the
    // rewritten form of 1.
    Home(model, home, action, action1, action2, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}

internal fun homeLambda217(
    model: AppViewModel, home: AppScreen.Home, action: () -> Unit, action1: () -> Unit, action2: () -> Unit,
    onToggle: (Boolean) -> Unit, changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    Home(model, home, action, action1, action2, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}

internal fun homeLambda224(
    model: AppViewModel, home: AppScreen.Home, action: () -> Unit, action1: () -> Unit, action2: () -> Unit,
    onToggle: (Boolean) -> Unit, changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    Home(model, home, action, action1, action2, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}

internal fun homeLambda226(
    model: AppViewModel, home: AppScreen.Home, action: () -> Unit, action1: () -> Unit, action2: () -> Unit,
    onToggle: (Boolean) -> Unit, changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    // This is the same restart as the other Home functions; an extra parameter on Home would have
    // to be added to each of them.
    Home(model, home, action, action1, action2, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}

internal fun homeLambda230(
    model: AppViewModel, home: AppScreen.Home, action: () -> Unit, action1: () -> Unit, action2: () -> Unit,
    onToggle: (Boolean) -> Unit, changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    Home(model, home, action, action1, action2, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}

internal fun homeLambda237(
    model: AppViewModel, home: AppScreen.Home, action: () -> Unit, action1: () -> Unit, action2: () -> Unit,
    onToggle: (Boolean) -> Unit, changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    Home(model, home, action, action1, action2, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}

internal fun homeLambda240(
    model: AppViewModel, home: AppScreen.Home, action: () -> Unit, action1: () -> Unit, action2: () -> Unit,
    onToggle: (Boolean) -> Unit, changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    // This is one of many identical Home restarts, and each passes the caller's Composer rather
    // than creating its own.
    Home(model, home, action, action1, action2, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}

internal fun homeLambda244(
    model: AppViewModel, home: AppScreen.Home, action: () -> Unit, action1: () -> Unit, action2: () -> Unit,
    onToggle: (Boolean) -> Unit, changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    Home(model, home, action, action1, action2, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}

internal fun homeLambda247(
    model: AppViewModel, home: AppScreen.Home, action: () -> Unit, action1: () -> Unit, action2: () -> Unit,
    onToggle: (Boolean) -> Unit, changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    Home(model, home, action, action1, action2, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}

internal fun homeLambda253(
    model: AppViewModel, home: AppScreen.Home, action: () -> Unit, action1: () -> Unit, action2: () -> Unit,
    onToggle: (Boolean) -> Unit, changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    // A caller mask of 9 already has bit 0 set, so the or leaves it at 9.
    Home(model, home, action, action1, action2, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}

internal fun homeLambda256(
    model: AppViewModel, home: AppScreen.Home, action: () -> Unit, action1: () -> Unit, action2: () -> Unit,
    onToggle: (Boolean) -> Unit, changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    Home(model, home, action, action1, action2, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}

internal fun homeLambda264(
    model: AppViewModel, home: AppScreen.Home, action: () -> Unit, action1: () -> Unit, action2: () -> Unit,
    onToggle: (Boolean) -> Unit, changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    Home(model, home, action, action1, action2, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}

internal fun homeLambda268(
    model: AppViewModel, home: AppScreen.Home, action: () -> Unit, action1: () -> Unit, action2: () -> Unit,
    onToggle: (Boolean) -> Unit, changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    // This follows the same path as homeLambda185, with nothing computed besides the mask.
    Home(model, home, action, action1, action2, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}

internal fun homeLambda271(
    model: AppViewModel, home: AppScreen.Home, action: () -> Unit, action1: () -> Unit, action2: () -> Unit,
    onToggle: (Boolean) -> Unit, changed: Int, composer: Composer, scopeChanged: Int,
): Unit {
    // This is the last Home restart and behaves exactly like the others, so any change to Home's
    // signature must be applied to this one as well.
    Home(model, home, action, action1, action2, onToggle, composer, updateChangedFlags(changed or 1))
    return Unit
}
