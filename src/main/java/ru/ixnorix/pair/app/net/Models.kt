/*
 * Two compile-time string constants, V6_VERSION and V6_UI_VERSION, fixed at these literals.
 */
package ru.ixnorix.pair.app.net

const val V6_UI_VERSION = "reference-v1"
const val V6_VERSION = "pair_detailed_70_two_axes_v6"
