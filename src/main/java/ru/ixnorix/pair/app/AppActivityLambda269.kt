/*
 * Captures an invite, an optional idea and a Context as a no-argument action that forwards them to
 * `$r8$lambda$Mefy_XNPTlj4TRNd4DhBFn1adpM`.
 */
package ru.ixnorix.pair.app

import android.content.Context

import ru.ixnorix.pair.app.net.DateIdea
import ru.ixnorix.pair.app.net.DateInvite

class AppActivityLambda269(
    private val invite: DateInvite,
    private val idea: DateIdea?,
    private val context: Context,
) : Function0<kotlin.Unit> {
  public override fun invoke(): kotlin.Unit {
    // A null idea is passed through as null, so the target decides what happens without one.
    return `$r8$lambda$Mefy_XNPTlj4TRNd4DhBFn1adpM`(invite, idea, context)
  }

  public companion object {
    public fun create(
      invite: DateInvite,
      idea: DateIdea?,
      context: Context,
    ): AppActivityLambda269 = AppActivityLambda269(
      invite, idea, context
    )
  }
}
