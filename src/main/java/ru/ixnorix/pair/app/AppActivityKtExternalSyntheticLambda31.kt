/*
 * Captures a PairState, an AppViewModel, one MutableState and two State objects, and acts as a
 * two-argument function that forwards them to AppActivityKt.`PairHallCard$lambda$109` together
 * with the Composer and Int it receives.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import ru.ixnorix.pair.app.net.PairState

class AppActivityKtExternalSyntheticLambda31(
    @JvmField val pairState: PairState,
    @JvmField val mutableState: MutableState<*>,
    @JvmField val viewModel: AppViewModel,
    @JvmField val state: State<*>,
    @JvmField val secondState: State<*>
) : (Any?, Any?) -> Any? {

    /**
     * The captured values go first, in constructor order, with the cast composer and flags after
     * them. A wrong argument type fails at the cast before the target runs.
     */
    override fun invoke(composer: Any?, flags: Any?): Any? {
        return AppActivityKt.`PairHallCard$lambda$109`(pairState, mutableState, viewModel, state, secondState, composer as Composer, flags as Int)
    }

    companion object {
        @JvmStatic
        fun create(
            pairState: PairState,
            mutableState: MutableState<*>,
            viewModel: AppViewModel,
            state: State<*>,
            secondState: State<*>
        ): AppActivityKtExternalSyntheticLambda31 {
            return AppActivityKtExternalSyntheticLambda31(pairState, mutableState, viewModel, state, secondState)
        }
    }
}
