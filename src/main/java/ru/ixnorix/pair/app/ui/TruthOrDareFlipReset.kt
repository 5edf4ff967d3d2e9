/*
 * Suspending callable that snaps the flip Animatable to 0 at once, cancelling any running flip
 * animation.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private class TruthOrDareFlipReset(
    private val flip: Animatable<Float, AnimationVector1D>,
) {
    suspend operator fun invoke() {
        flip.snapTo(0f)
    }
}
