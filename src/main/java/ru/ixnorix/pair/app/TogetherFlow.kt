/*
 * Declares one shared string key and nothing else.
 */
package ru.ixnorix.pair.app

const val MAP_SKU_PENDING = "pair_map"
