/*
 * Binds changeSensitiveConsent on one PairViewModel as a Boolean-taking function, with arity 1 to
 * match Function1.
 */
package ru.ixnorix.pair

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class ChangeSensitiveConsentReference(
    receiver: Any,
) : FunctionReferenceImpl(
    1,
    receiver,
    PairViewModel::class.java,
    "changeSensitiveConsent",
    "changeSensitiveConsent(Z)V",
    0,
),
    Function1<Boolean, Unit> {
    /**
     * Passes both true and false through unchanged, so the view model alone decides what each
     * value means.
     */
    override fun invoke(enabled: Boolean) {
        (receiver as PairViewModel).changeSensitiveConsent(enabled)
    }
}
