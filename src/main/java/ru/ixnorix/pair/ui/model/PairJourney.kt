/*
 * The three flows: solo, creating a pair, or joining one.
 */
package ru.ixnorix.pair.ui.model

enum class PairJourney {
    Solo,
    CreatePair,
    JoinPair,
}
