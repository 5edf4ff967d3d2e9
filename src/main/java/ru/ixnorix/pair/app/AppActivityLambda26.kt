/*
 * Captures a date, a calendar and three text states as a (Composer, Int) -> Unit object, the
 * signature Compose uses for composable content.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import java.util.Calendar

import ru.ixnorix.pair.app.net.PairDate

/**
 * firstText and secondText are read-only State, so through this type the target can read them but
 * not write them; only textState is writable.
 */
class AppActivityLambda26(
    private val date: PairDate,
    private val calendar: Calendar,
    private val textState: MutableState<String?>,
    private val firstText: State<String?>,
    private val secondText: State<String?>,
) : Function2<Composer, Int, kotlin.Unit> {
  public override fun invoke(composer: Composer, flags: Int): kotlin.Unit {
    // The Calendar is passed as the same mutable object the creator holds, so any change to it
    // made by either side is seen by the other; composer and flags go last.
    return `$r8$lambda$krMVCAlmW9JXTIdTdiGTlyOAKx0`(date, calendar, textState, firstText, secondText, composer, flags)
  }

  public companion object {
    public fun create(
      date: PairDate,
      calendar: Calendar,
      textState: MutableState<String?>,
      firstText: State<String?>,
      secondText: State<String?>,
    ): AppActivityLambda26 = AppActivityLambda26(
      date, calendar, textState, firstText, secondText
    )
  }
}
