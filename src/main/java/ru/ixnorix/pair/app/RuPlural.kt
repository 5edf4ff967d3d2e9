package ru.ixnorix.pair.app

/** Русское множественное число: одна / несколько (2–4) / много. */
object RuPlural {

    /** of(1,"запись","записи","записей") → "запись"; of(22,…) → "записи"; of(11,…) → "записей" */
    fun of(n: Int, one: String, few: String, many: String): String {
        val mod100 = n % 100
        val mod10 = n % 10
        return when {
            mod100 in 11..14 -> many
            mod10 == 1 -> one
            mod10 in 2..4 -> few
            else -> many
        }
    }
}
