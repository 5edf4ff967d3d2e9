/*
 * Value type bundling a face index with two tilt and three spin components.
 */
package ru.ixnorix.pair.app.ui

internal data class Pose(
    val face: Int,
    val tiltX: Float, val tiltY: Float,
    val spinX: Float, val spinY: Float, val spinZ: Float,
)
