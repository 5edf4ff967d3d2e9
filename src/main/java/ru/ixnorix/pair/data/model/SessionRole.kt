/*
 * Each session role carries a short wireValue that differs from its constant name, for example
 * PartnerA is "a".
 */
package ru.ixnorix.pair.data.model

enum class SessionRole(val wireValue: String) {
  Solo("solo"),
  PartnerA("a"),
  PartnerB("b"),
}
