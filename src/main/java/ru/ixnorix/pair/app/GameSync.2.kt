/*
 * Runs GameSync.poll from a composable, restarting the effect whenever the sync object or the
 * lifecycle owner changes.
 */
package ru.ixnorix.pair.app

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

/** Фоновый опрос: пока игровой экран виден (STARTED) — забираем состояние игры. */
@Composable
fun PollGame(sync: GameSync) {
    val owner = LocalLifecycleOwner.current
    androidx.compose.runtime.LaunchedEffect(sync, owner) {
        // Cancels poll when the screen drops below STARTED and calls it afresh each time it starts
        // again.
        owner.lifecycle.repeatOnLifecycle(androidx.lifecycle.Lifecycle.State.STARTED) {
            sync.poll()
        }
    }
}
