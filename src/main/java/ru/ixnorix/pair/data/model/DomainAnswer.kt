/*
 * Two integer scores per domain; no range is enforced here.
 */
package ru.ixnorix.pair.data.model

data class DomainAnswer(
  val distribution: Int,
  val importance: Int
)
