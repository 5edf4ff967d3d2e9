/*
 * Captures a PairState, a DatesOverview and three MutableState objects, and acts as a two-argument
 * function that forwards them to AppActivityKt.`PairHallCard$lambda$112` along with the Composer
 * and Int it receives.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import ru.ixnorix.pair.app.net.DatesOverview
import ru.ixnorix.pair.app.net.PairState

class AppActivityKtExternalSyntheticLambda32(
    @JvmField val pairState: PairState,
    @JvmField val datesOverview: DatesOverview,
    @JvmField val mutableState: MutableState<*>,
    @JvmField val secondMutableState: MutableState<*>,
    @JvmField val thirdMutableState: MutableState<*>
) : (Any?, Any?) -> Any? {

    /**
     * The five captured values go first, in constructor order, followed by the cast composer and
     * flags. A non-Composer or non-Int argument makes the casts throw before the target runs.
     */
    override fun invoke(composer: Any?, flags: Any?): Any? {
        return AppActivityKt.`PairHallCard$lambda$112`(pairState, datesOverview, mutableState, secondMutableState, thirdMutableState, composer as Composer, flags as Int)
    }

    companion object {
        /**
         * Takes the same parameters as the constructor in the same order, so the three states must
         * be given in the sequence the target expects.
         */
        @JvmStatic
        fun create(
            pairState: PairState,
            datesOverview: DatesOverview,
            mutableState: MutableState<*>,
            secondMutableState: MutableState<*>,
            thirdMutableState: MutableState<*>
        ): AppActivityKtExternalSyntheticLambda32 {
            return AppActivityKtExternalSyntheticLambda32(pairState, datesOverview, mutableState, secondMutableState, thirdMutableState)
        }
    }
}
