/*
 * Two-player shared minesweeper rules on a 9-by-12 grid with 18 mines, written as pure functions
 * over an immutable State. open and flag reject a move by returning null when the game is over or
 * the seat is not on turn. Otherwise they return a modified copy of the state. Mines are placed on
 * the first open, and each seat keeps its own list of opened cells.
 */
package ru.ixnorix.pair.app.ui

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlin.random.Random

/**
 * Сапёр вдвоём: одно поле 9×12 (108 клеток), 18 мин.
 * Ходят по очереди; открыл мину → взрыв, проиграли оба. Чистое поле → победа обоих.
 * Флажок ставится/снимается без передачи хода.
 */
object MinesRules {

    const val W = 9
    const val H = 12
    const val MINES = 18

    @Serializable
    data class State(
        val mines: List<Int> = emptyList(),     // расставляются лениво, на первом ходу
        val opened: List<List<Int>> = listOf(emptyList(), emptyList()), // у каждого свой «туман»
        val flags: List<Int> = emptyList(),     // общие флажки
        val turn: Int = 0,                      // чей сейчас ход (0/1)
        val boom: Int = -1,                     // клетка-взрыв → проиграли
        val last: Int = -1,                     // последний ход
    ) {
        val lost: Boolean get() = boom >= 0
        /**
         * A win needs 108 - 18 = 90 opened cells across both seats. The two lists never share a
         * cell, because flood fill skips cells already open to either seat. Empty mines means no
         * open yet, so the start state is not won.
         */
        val won: Boolean get() = !lost && mines.isNotEmpty() && opened[0].size + opened[1].size == W * H - MINES
        val over: Boolean get() = lost || won
        fun isOpen(c: Int) = c in opened[0] || c in opened[1]
    }

    fun neighbours(c: Int): List<Int> {
        // Cells are numbered row by row, so cell 0 has neighbours 1, 9 and 10.
        val row = c / W; val col = c % W
        return buildList {
            for (dr in -1..1) for (dc in -1..1) {
                if (dr == 0 && dc == 0) continue
                val nr = row + dr; val nc = col + dc
                if (nr in 0 until H && nc in 0 until W) add(nr * W + nc)
            }
        }
    }

    fun count(s: State, c: Int): Int = neighbours(c).count { it in s.mines }

    fun placeMines(safe: Int, rnd: Random): List<Int> {
        // The opened cell and its neighbours are excluded, so the first open always reveals a zero
        // and starts a flood fill.
        val forbidden = (neighbours(safe).toSet() + safe)
        return (0 until W * H).filter { it !in forbidden }.shuffled(rnd).take(MINES).sorted()
    }

    /** Открыть клетку. null — ход не по правилам. BFS по нулям хранится у игрока, что открыл. */
    fun open(s: State, seat: Int, cell: Int, rnd: Random = Random.Default): State? {
        if (s.over || s.turn != seat) return null
        if (s.isOpen(cell) || cell in s.flags) return null
        val mines = if (s.mines.isEmpty()) placeMines(cell, rnd) else s.mines
        // The turn passes to the other seat on every accepted open, even one that hits a mine.
        val next = s.copy(mines = mines, turn = 1 - seat, last = cell)
        if (cell in mines) return next.copy(boom = cell)
        // Flood-fill по пустым клеткам, останавливается на клетках с числом.
        val added = mutableSetOf<Int>()
        val queue = ArrayDeque(listOf(cell))
        while (queue.isNotEmpty()) {
            val c = queue.removeFirst()
            // Flagged cells, mines and cells open to either seat all stop the fill.
            if (c in added || next.isOpen(c) || c in s.flags || c in mines) continue
            added += c
            if (neighbours(c).any { it in mines }) continue   // число — дальше не идём
            queue += neighbours(c)
        }
        val openedLists = s.opened.toMutableList()
        openedLists[seat] = openedLists[seat] + added
        return next.copy(opened = openedLists)
    }

    /** Поставить/снять флажок. null — ход не по правилам. */
    fun flag(s: State, seat: Int, cell: Int): State? {
        if (s.over || s.turn != seat || s.isOpen(cell)) return null
        // Toggling a flag leaves the turn with the same seat.
        val flags = if (cell in s.flags) s.flags - cell else s.flags + cell
        return s.copy(flags = flags, last = cell)
    }

    private val json = Json { ignoreUnknownKeys = true }
    fun toJson(s: State): kotlinx.serialization.json.JsonElement = json.encodeToJsonElement(State.serializer(), s)
    fun fromJson(e: kotlinx.serialization.json.JsonElement?): State? =
        e?.let { runCatching { json.decodeFromJsonElement(State.serializer(), it) }.getOrNull() }
}
