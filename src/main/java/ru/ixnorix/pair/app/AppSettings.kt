package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.ui.DaysStrip
import ru.ixnorix.pair.ui.theme.app.ThemeMode

/** User-facing app settings. */
public data class AppSettings(
  public val theme: ThemeMode = ThemeMode.SYSTEM,
  public val ringsAnimated: Boolean = true,
  public val daysStrip: DaysStrip = DaysStrip.MILESTONES,
)
