/*
 * Detects a win around the most recent move and reports when the board has no empty cells. Cells
 * are a flat row-major list in which 0 means empty and any other value is a player's mark. winLine
 * walks outward from the last move in four directions and returns a window of exactly the winning
 * length. MODES pairs each winning length with its board size.
 */
package ru.ixnorix.pair.app.ui

/**
 * Правила «Крестиков-ноликов»: поиск победной линии и проверка заполненной доски.
 */
object TicTacToeRules {

    /** Режим матча: длина победной серии и размер доски. */
    data class Mode(val line: Int, val size: Int, val label: String)

    val MODES: List<Mode> = listOf(
        Mode(3, 3, "3 в ряд"),
        Mode(5, 9, "5 в ряд"),
    )

    /**
     * Победная линия, если последний ход [last] собрал не меньше [line] своих подряд.
     * В каждом из четырёх направлений собираем серию через ход и возвращаем окно из ровно
     * [line] клеток, содержащее ход (по возможности с ходом посередине).
     */
    fun winLine(cells: List<Int>, size: Int, line: Int, last: Int): List<Int>? {
        if (last !in cells.indices) return null
        val mark = cells[last]
        if (mark == 0) return null
        val row = last / size
        val col = last % size
        /**
         * The directions are horizontal, vertical and the two diagonals; the first direction whose
         * run is long enough is returned.
         */
        for ((dr, dc) in listOf(0 to 1, 1 to 0, 1 to 1, 1 to -1)) {
            val run = mutableListOf(last)
            for (sign in listOf(-1, 1)) {
                var r = row + dr * sign
                var c = col + dc * sign
                while (r in 0 until size && c in 0 until size && cells[r * size + c] == mark) {
                    // Cells found going backwards are inserted at the front, so the run stays
                    // ordered along the direction and any window taken from it is contiguous.
                    if (sign < 0) run.add(0, r * size + c) else run.add(r * size + c)
                    r += dr * sign
                    c += dc * sign
                }
            }
            if (run.size >= line) {
                val start = (run.indexOf(last) - line / 2).coerceIn(0, run.size - line)
                return run.subList(start, start + line)
            }
        }
        return null
    }

    /** Свободных клеток не осталось. */
    fun full(cells: List<Int>): Boolean = cells.none { it == 0 }
}
