/*
 * Test sections with display titles, grouped into parts 1 to 3.
 */
package ru.ixnorix.pair.app

enum class TestSection(val title: String, val part: Int) {
  STATUS("О вашей паре", 1), PSK("Роли и влияние", 1),
  DOMAINS("Повседневные решения", 2), INTIMACY("Интимная близость", 2),
  WELLBEING("Как вам в отношениях", 3), WORDS("Слова об отношениях", 3), BLIND("Последний вопрос", 3),
}
