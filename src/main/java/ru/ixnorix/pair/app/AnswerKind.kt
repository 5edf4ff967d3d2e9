/*
 * Enumerates four answer kinds: scale, list, segments and words.
 */
package ru.ixnorix.pair.app

enum class AnswerKind { SCALE, LIST, SEGMENTS, WORDS }
