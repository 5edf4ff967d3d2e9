/*
 * Suspends forever, sleeping 30 s before every tick and choosing at most one refresh from the
 * state read at that moment.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.State
import kotlinx.coroutines.delay

/**
 * Every 30 s: refreshes the pair while not joined (Today or Profile tab);
 * refreshes daily silently every other tick while joined on Today.
 */
internal suspend fun homePollingLoop(
  viewModel: AppViewModel,
  joinedNow: State<Boolean>,
  tabNow: State<Tab>,
) {
  var tick = 0
  delay(30_000L)
  while (true) {
    tick += 1
    when {
      (!(joinedNow.value)) && ((tabNow.value == Tab.TODAY) || (tabNow.value == Tab.PROFILE)) -> viewModel.refreshPair()
      // tick counts up from 1, so this fires on ticks 2, 4, 6: once a minute.
      joinedNow.value && (tabNow.value == Tab.TODAY) && ((tick % 2) == 0) -> viewModel.refreshDaily(quiet = true)
    }
    delay(30_000L)
  }
}
