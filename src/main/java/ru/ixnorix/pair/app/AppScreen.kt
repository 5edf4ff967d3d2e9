/*
 * Closed set of top-level screens, so a when over AppScreen can be exhaustive; three variants
 * carry data and three are stateless singletons.
 */
package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.PairState

/** Top-level screen of the app. */
public sealed interface AppScreen {
  public data class Entry(
    public val state: EntryState,
  ) : AppScreen

  public object Setup : AppScreen {
    /**
     * Any Setup instance counts as equal, not only this one, which matches what a data object
     * gives.
     */
    public override fun equals(other: Any?): Boolean = ((this === other) || ((other is Setup)))

    /**
     * A fixed hash stays consistent with equals, because all Setup instances are equal.
     */
    public override fun hashCode(): Int = (-1393925729)

    public override fun toString(): String = "Setup"
  }

  public data class Home(
    public val pair: PairState,
  ) : AppScreen

  public data class Failed(
    public val offline: Boolean,
  ) : AppScreen

  public object Starting : AppScreen {
    public override fun equals(other: Any?): Boolean = ((this === other) || ((other is Starting)))

    public override fun hashCode(): Int = (1478544862)

    public override fun toString(): String = "Starting"
  }

  public object Closed : AppScreen {
    public override fun equals(other: Any?): Boolean = ((this === other) || ((other is Closed)))

    public override fun hashCode(): Int = (-713777526)

    public override fun toString(): String = "Closed"
  }
}
