/*
 * Holds an AppViewModel as its receiver; each zero-argument call casts that receiver back to
 * AppViewModel and runs todayHintShown on it.
 */
package ru.ixnorix.pair.app

import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound reference to [AppViewModel.todayHintShown]. */
private class HomeTodayHintRef(
  receiver: AppViewModel,
) : FunctionReferenceImpl(0, receiver, AppViewModel::class.java, "todayHintShown", "todayHintShown()V", 0), () -> Unit {
  public override fun invoke() {
    (this.receiver as AppViewModel).todayHintShown()
  }
}
