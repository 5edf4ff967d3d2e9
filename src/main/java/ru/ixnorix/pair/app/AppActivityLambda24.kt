/*
 * Wraps the view model in a no-argument action that calls `$r8$lambda$P8agRrLeCqmOXWc4cXqXJ1qJUoE`
 * with it.
 */
package ru.ixnorix.pair.app

class AppActivityLambda24(
    private val viewModel: AppViewModel,
) : Function0<kotlin.Unit> {
  public override fun invoke(): kotlin.Unit {
    // The view model reference is fixed at creation.
    return `$r8$lambda$P8agRrLeCqmOXWc4cXqXJ1qJUoE`(viewModel)
  }

  public companion object {
    public fun create(viewModel: AppViewModel): AppActivityLambda24 = AppActivityLambda24(
        viewModel
    )
  }
}
