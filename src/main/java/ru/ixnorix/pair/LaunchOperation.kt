/*
 * Invokes a suspending block, passing it the given generation number.
 */
package ru.ixnorix.pair

internal suspend fun launchOperation(
    block: suspend (Long) -> Unit,
    generation: Long
) {
    block(generation)
}
