/*
 * Lists the ways a session can start, each with a snake_case wireValue such as "pair_join".
 */
package ru.ixnorix.pair.data.model

enum class StartMode(val wireValue: String) {
  Solo("solo"),
  PairCreate("pair_create"),
  PairJoin("pair_join"),
}
