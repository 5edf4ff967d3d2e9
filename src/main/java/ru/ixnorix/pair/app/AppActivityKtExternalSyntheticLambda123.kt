/*
 * Packages an AppViewModel, a CoroutineScope, a LazyListState and two Compose state holders into a
 * no-argument function object. Each invoke hands all five to one static AppActivityKt function and
 * returns whatever that function returns.
 */
package ru.ixnorix.pair.app

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

class AppActivityKtExternalSyntheticLambda123(
    @JvmField val `f$0`: AppViewModel,
    @JvmField val `f$1`: CoroutineScope,
    @JvmField val `f$2`: LazyListState,
    @JvmField val `f$3`: State<*>,
    @JvmField val `f$4`: MutableState<*>,
) : Function0<Any?> {

    /**
     * Arguments go in field order f$0 to f$4. The holders are passed as references, not copies, so
     * the target works on the same objects.
     */
    override fun invoke(): Any? {
        return AppActivityKt.`$r8$lambda$_8ee5tLm6KSHM5rwLyUSAQyg3Ps`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`)
    }

    companion object {
        @JvmStatic
        fun create(
            model: AppViewModel,
            scope: CoroutineScope,
            state: LazyListState,
            state1: State<*>,
            state2: MutableState<*>,
        ): AppActivityKtExternalSyntheticLambda123 {
            return AppActivityKtExternalSyntheticLambda123(model, scope, state, state1, state2)
        }
    }
}
