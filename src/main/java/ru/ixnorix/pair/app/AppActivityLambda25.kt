/*
 * Exposes `$r8$lambda$1aYHsDi4kXp7T6X12TJLE_ervxM` as a no-argument action.
 */
package ru.ixnorix.pair.app

/**
 * Holds no state, so every instance behaves identically.
 */
class AppActivityLambda25(
) : Function0<kotlin.Unit> {
  public override fun invoke(): kotlin.Unit {
    return `$r8$lambda$1aYHsDi4kXp7T6X12TJLE_ervxM`()
  }

  public companion object {
    public fun create(): AppActivityLambda25 = AppActivityLambda25(
    )
  }
}
