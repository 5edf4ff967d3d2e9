/*
 * Keeps the rules of a two-player word game on an 11×11 board as pure functions over an immutable,
 * serializable State. newGame shuffles and deals the bag. check validates a proposed Move and
 * scores every word it forms. accept, swap and pass each return the next State. Cells are indexed
 * row-major as y*N+x, with ' ' for an empty cell, and prev/next step along a row (dir 1) or a
 * column (dir N) without wrapping. accept validates nothing, so callers run check first and pass
 * its score in.
 */
package ru.ixnorix.pair.app.ui

import kotlin.math.roundToInt
import kotlin.random.Random
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Правила «Эрудита» чистыми данными: поле 11×11, раздаточный мешок, проверка хода,
 * подсчёт с бонусами. Провал проверки отдаётся текстом.
 */
object EruditRules {
    enum class Premium { NONE, L2, L3, W2, W3 }

    const val N = 11
    /**
     * Row 5, column 5 (5*11+5): the middle cell, which PREMIUM marks as W2.
     */
    const val CENTER = 60

    // Русский набор: буква → (количество в классическом наборе, очки).
    val LETTERS: Map<Char, Pair<Int, Int>> = linkedMapOf(
        'А' to (10 to 1), 'Б' to (3 to 3), 'В' to (5 to 2), 'Г' to (3 to 3), 'Д' to (5 to 2),
        'Е' to (9 to 1), 'Ж' to (2 to 5), 'З' to (2 to 5), 'И' to (8 to 1), 'Й' to (4 to 2),
        'К' to (6 to 2), 'Л' to (4 to 2), 'М' to (5 to 2), 'Н' to (8 to 1), 'О' to (10 to 1),
        'П' to (6 to 2), 'Р' to (6 to 2), 'С' to (6 to 2), 'Т' to (5 to 2), 'У' to (3 to 3),
        'Ф' to (1 to 10), 'Х' to (2 to 5), 'Ц' to (1 to 10), 'Ч' to (2 to 5), 'Ш' to (1 to 10),
        'Щ' to (1 to 10), 'Ъ' to (1 to 10), 'Ы' to (2 to 5), 'Ь' to (2 to 5), 'Э' to (1 to 10),
        'Ю' to (1 to 10), 'Я' to (3 to 3),
    )

    // Бонусы поля — одна четверть симметрична, отзеркаливаем.
    val PREMIUM: List<Premium> = run {
        val grid = MutableList(N * N) { Premium.NONE }
        // Each (y,x) is written to its four mirrored corners and to each corner's transpose. So
        // (0,2) marks (0,2), (0,8), (10,2), (10,8), (2,0), (8,0), (2,10) and (8,10).
        fun put(cells: List<Pair<Int, Int>>, p: Premium) = cells.forEach { (y, x) ->
            for ((yy, xx) in listOf(y to x, y to N - 1 - x, N - 1 - y to x, N - 1 - y to N - 1 - x)) {
                grid[yy * N + xx] = p; grid[xx * N + yy] = p // и зеркально по диагонали
            }
        }
        put(listOf(0 to 2, 3 to 3, 2 to 5), Premium.L2)
        put(listOf(1 to 4, 4 to 4), Premium.L3)
        put(listOf(1 to 1, 2 to 2, 5 to 5), Premium.W2)
        put(listOf(0 to 0, 0 to 5), Premium.W3)
        grid
    }

    /**
     * Any char outside LETTERS, including the empty-cell space, scores 0.
     */
    fun points(c: Char): Int = LETTERS[c]?.second ?: 0
    /** Сколько экземпляров буквы в мешке: классика ×0.66, но не меньше одной. */
    fun bagCount(classic: Int): Int = maxOf(1, (classic * 0.66f).roundToInt())

    /**
     * racks and scores are indexed by turn, which alternates between 0 and 1, so State assumes
     * exactly two players.
     */
    @Serializable
    data class State(
        val board: String = " ".repeat(N * N), // ' ' = пусто
        val bag: String,
        val racks: List<String>, // стойки игроков
        val scores: List<Int> = listOf(0, 0),
        val turn: Int = 0,
        val passes: Int = 0,
        val last: String = "", // последнее событие
    ) {
        /** Партия окончена: четыре паса подряд либо мешок пуст и у кого-то опустела стойка. */
        val over: Boolean get() = passes >= 4 || (bag.isEmpty() && racks.any { it.isEmpty() })
    }

    /** Новая партия: перемешанный мешок, по семь фишек каждому игроку. */
    fun newGame(rnd: Random = Random.Default): State {
        // The bagCount values from LETTERS add up to 85 tiles. After both racks are dealt, 71 stay
        // in the bag.
        val all = buildList {
            LETTERS.forEach { (c, lp) -> repeat(bagCount(lp.first)) { add(c) } }
        }
        val tiles = all.shuffled(rnd).joinToString("")
        return State(bag = tiles.drop(14), racks = listOf(tiles.take(7), tiles.substring(7, 14)))
    }

    /** Ход: клетка поля → буква со стойки. */
    data class Move(val cells: Map<Int, Char>)
    /** Итог проверки: ошибка передаётся текстом — проверка не кидает. */
    data class Checked(val words: List<String>, val score: Int, val error: String?)

    /**
     * Checks run in this order: non-empty, single line, no gaps, the first-move rules, then
     * contact with existing tiles. Only then are words collected.
     */
    fun check(s: State, move: Move): Checked {
        val cells = move.cells
        if (cells.isEmpty()) return Checked(emptyList(), 0, "Поставьте фишки на поле")
        val rows = cells.keys.map { it / N }.toSet()
        val cols = cells.keys.map { it % N }.toSet()
        if (rows.size > 1 && cols.size > 1) return Checked(emptyList(), 0, "Фишки - в одну линию")
        val board = s.board.toCharArray()
        /**
         * The board counts as empty when every cell is a space.
         */
        val first = s.board.isBlank()
        /**
         * A move spanning several columns goes along the row. A single tile goes along the row
         * only if it already has a horizontal neighbour on the board; otherwise it goes down the
         * column.
         */
        val dir = if (rows.size == 1 && (cols.size > 1 || hasNeighbour(board, cells.keys.first(), true))) 1 else N
        // без пропусков: каждая клетка между крайними либо новая, либо уже стоит
        val lo = cells.keys.min(); val hi = cells.keys.max()
        var i = lo
        /**
         * Steps from lo to hi by dir. For example, new tiles at 12 and 14 with 13 empty fail,
         * while an existing letter at 13 fills the gap.
         */
        while (i <= hi) { if (cellAt(cells, board, i) == ' ') return Checked(emptyList(), 0, "Без пропусков"); i += dir }
        if (first && CENTER !in cells.keys) return Checked(emptyList(), 0, "Первое слово - через центр ★")
        if (first && cells.size < 2) return Checked(emptyList(), 0, "Слово - хотя бы из двух букв")
        /**
         * At least one new tile must be orthogonally next to a letter already on the board.
         */
        if (!first && cells.keys.none { neighbours(it).any { n -> board[n] != ' ' } }) {
            return Checked(emptyList(), 0, "Слово должно касаться букв на поле")
        }
        val words = mutableListOf<Pair<String, Int>>()
        /**
         * The main word runs through the first placed cell along dir. Each placed cell then gets
         * its cross word in the other direction.
         */
        wordThrough(cells, board, cells.keys.first(), dir)?.let { words += it }
        cells.keys.forEach { k -> wordThrough(cells, board, k, if (dir == 1) N else 1)?.let { words += it } }
        /**
         * A single tile that forms no run of two or more letters yields no words at all.
         */
        if (words.isEmpty()) return Checked(emptyList(), 0, "Слово - хотя бы из двух букв")
        /**
         * Placing seven tiles, a full rack, adds a flat 15.
         */
        val bingo = if (cells.size == 7) 15 else 0
        return Checked(words.map { it.first }, words.sumOf { it.second } + bingo, null)
    }

    private fun cellAt(cells: Map<Int, Char>, board: CharArray, i: Int) =
        cells[i] ?: board[i]

    private fun wordThrough(cells: Map<Int, Char>, board: CharArray, start: Int, dir: Int): Pair<String, Int>? {
        // Walks back to the first empty cell or board edge, then forward, so the word includes
        // existing letters on both sides.
        var a = start; while (true) { val p = prev(a, dir); if (p == -1 || cellAt(cells, board, p) == ' ') break; a = p }
        var b = start; while (true) { val n = next(b, dir); if (n == -1 || cellAt(cells, board, n) == ' ') break; b = n }
        // A lone letter is not a word, so it returns null.
        if (a == b) return null
        val sb = StringBuilder()
        var sum = 0; var mult = 1
        var i = a
        while (true) {
            val ch = cellAt(cells, board, i)
            sb.append(ch)
            var p = points(ch)
            // Premiums count only on cells placed in this move. For example, А(1) on L3 plus Ж(5)
            // on W2 gives (3+5)*2 = 16.
            if (i in cells) when (PREMIUM[i]) {
                Premium.L2 -> p *= 2; Premium.L3 -> p *= 3
                Premium.W2 -> mult *= 2; Premium.W3 -> mult *= 3
                else -> {}
            }
            sum += p
            if (i == b) break
            i = next(i, dir)
        }
        return sb.toString() to sum * mult
    }

    private fun hasNeighbour(board: CharArray, i: Int, alongRow: Boolean): Boolean {
        val dir = if (alongRow) 1 else N
        return listOf(prev(i, dir), next(i, dir)).any { it != -1 && board[it] != ' ' }
    }

    /** Сосед по линии dir; перенос строки/колонки запрещён (-1). */
    fun prev(i: Int, dir: Int): Int = when {
        // Any dir other than 1 is treated as vertical.
        dir == 1 -> if (i % N == 0) -1 else i - 1
        i < N -> -1
        else -> i - N
    }
    fun next(i: Int, dir: Int): Int = when {
        dir == 1 -> if (i % N == N - 1) -1 else i + 1
        i >= N * N - N -> -1
        else -> i + N
    }
    private fun neighbours(i: Int): List<Int> =
        listOf(prev(i, 1), next(i, 1), prev(i, N), next(i, N)).filter { it != -1 }

    /** Принять ход: поставить буквы, добрать до семи из мешка, передать ход. */
    fun accept(s: State, move: Move, score: Int): State {
        // Removes one rack copy per placed letter, tops the rack up to seven from the bag front,
        // adds the score and resets passes.
        val board = s.board.toCharArray()
        move.cells.forEach { (i, c) -> board[i] = c }
        var rack = s.racks[s.turn]
        move.cells.values.forEach { rack = rack.replaceFirst(it.toString(), "") }
        val need = 7 - rack.length
        // take returns fewer tiles when the bag runs short, leaving the rack under seven.
        val draw = s.bag.take(need)
        return s.copy(
            board = String(board),
            bag = s.bag.drop(draw.length),
            racks = s.racks.toMutableList().also { it[s.turn] = rack + draw },
            scores = s.scores.toMutableList().also { it[s.turn] += score },
            turn = 1 - s.turn, passes = 0, last = "",
        )
    }

    /** Обменять буквы на новые (пас): пополнить мешок своими и перемешать. */
    fun swap(s: State, letters: String, rnd: Random = Random.Default): State {
        // With nothing to swap, or too few tiles in the bag, the turn simply passes.
        if (letters.isEmpty() || s.bag.length < letters.length) return pass(s)
        var rack = s.racks[s.turn]
        letters.forEach { rack = rack.replaceFirst(it.toString(), "") }
        val draw = s.bag.take(letters.length)
        // New tiles are drawn before the returned letters go back in, so they cannot be drawn back
        // in the same swap. The bag is then reshuffled.
        val bag = (s.bag.drop(letters.length) + letters).toList().shuffled(rnd).joinToString("")
        // A swap raises passes like a pass, so it counts toward the four that end the game.
        return s.copy(bag = bag, racks = s.racks.toMutableList().also { it[s.turn] = rack + draw },
            turn = 1 - s.turn, passes = s.passes + 1, last = "")
    }

    /** Пропуск хода — 4 подряд (у обоих) заканчивают партию. */
    fun pass(s: State): State = s.copy(turn = 1 - s.turn, passes = s.passes + 1, last = "")

    /**
     * ignoreUnknownKeys lets decode accept JSON that has extra fields.
     */
    private val json = Json { ignoreUnknownKeys = true }
    fun encode(s: State): String = json.encodeToString(State.serializer(), s)
    fun decode(t: String): State = json.decodeFromString(State.serializer(), t)
}
