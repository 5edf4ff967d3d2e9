/*
 * Checkers rules as pure functions over a 64-cell list board where each cell holds a piece code.
 * legal gathers the player's pieces, asks captures for each, and falls back to quiet moves only
 * when no capture exists; winner builds on legal. apply moves one piece and promotes it, but it
 * does not clear Step.captured. removeTaken clears a set of captured cells, and captures accepts
 * the same set as taken so that one piece is not jumped twice in a chain. Each function returns a
 * new list and never changes the board it is given.
 */
package ru.ixnorix.pair.app.ui

/**
 * Правила шашек. Простая шашка ходит только вперёд, бить ей разрешено и назад.
 * Бой обязателен: если кто-то может рубить, обычные ходы не предлагаются.
 *
 * Доска — 64 клетки под индексом row*8 + col, row растёт сверху вниз.
 */
object CheckersRules {
    const val EMPTY = 0
    const val MAN1 = 1 // внизу, идёт вверх
    const val MAN2 = 2 // вверху, идёт вниз
    const val KING1 = 3
    const val KING2 = 4

    /**
     * captured is the index of the jumped cell, and -1 for a quiet move.
     */
    data class Step(val from: Int, val to: Int, val captured: Int = -1)

    /**
     * Pieces stand only on cells where row+col is odd. For example, index 1 (row 0, col 1) gets
     * MAN2, while index 56 (row 7, col 0) stays EMPTY. Rows 0–2 hold 12 MAN2 and rows 5–7 hold 12
     * MAN1.
     */
    fun start(): List<Int> = List(64) { i ->
        val row = i / 8
        val col = i % 8
        if ((row + col) % 2 == 0) {
            EMPTY
        } else when {
            row <= 2 -> MAN2
            row >= 5 -> MAN1
            else -> EMPTY
        }
    }

    private val DIRS = listOf(-1 to -1, -1 to 1, 1 to -1, 1 to 1)

    /**
     * Returns the player number 1 or 2, so 3 minus the result gives the opponent.
     */
    fun owner(p: Int) = when (p) {
        MAN1, KING1 -> 1
        MAN2, KING2 -> 2
        else -> 0
    }

    fun isKing(p: Int) = p == KING1 || p == KING2

    private fun inside(r: Int, c: Int) = r in 0..7 && c in 0..7

    /**
     * Взятия фигурой с клетки at. Фигуры из taken повторно не бьются.
     */
    fun captures(b: List<Int>, at: Int, taken: Set<Int> = emptySet()): List<Step> {
        val me = b[at]
        val mine = owner(me)
        if (mine == 0) return emptyList()
        val row = at / 8
        val col = at % 8
        val out = mutableListOf<Step>()

        for ((dr, dc) in DIRS) {
            if (!isKing(me)) {
                // Простая бьёт любой соседний, вперёд и назад. Дамка — см. ниже.
                val r = row + dr
                val c = col + dc
                val rr = row + dr * 2
                val cc = col + dc * 2
                if (!inside(rr, cc)) continue
                val mid = r * 8 + c
                // 3 - mine is the opponent, so own pieces and empty cells are never jumped. mid is
                // always inside the board when the landing cell is. Example: a man at 42 (row 5,
                // col 2), an enemy at 33 and an empty 24 give Step(42, 24, 33).
                if (owner(b[mid]) != 3 - mine || mid in taken || b[rr * 8 + cc] != EMPTY) continue
                out += Step(at, rr * 8 + cc, mid)
                continue
            }
            // Дамка скользит по пустым клеткам до первой фигуры; если она чужая,
            // можно встать на любую пустую клетку за ней до следующей фигуры.
            var r = row + dr
            var c = col + dc
            while (inside(r, c) && b[r * 8 + c] == EMPTY) {
                r += dr
                c += dc
            }
            // Reaching the edge without meeting a piece means this diagonal offers no capture.
            if (!inside(r, c)) continue
            val mid = r * 8 + c
            if (owner(b[mid]) != 3 - mine || mid in taken) continue
            var rr = r + dr
            var cc = c + dc
            // Each empty cell past the jumped piece is a separate Step with the same captured
            // index. The loop stops at the next piece or at the edge.
            while (inside(rr, cc) && b[rr * 8 + cc] == EMPTY) {
                out += Step(at, rr * 8 + cc, mid)
                rr += dr
                cc += dc
            }
        }
        return out
    }

    /** Обычные ходы. Простая — на клетку вперёд; дамка — по диагонали на любое число. */
    fun quiet(b: List<Int>, at: Int): List<Step> {
        val me = b[at]
        val mine = owner(me)
        if (mine == 0) return emptyList()
        val row = at / 8
        val col = at % 8
        // Row numbers fall for player 1, so forward is -1 and men skip every diagonal whose dr
        // differs.
        val forward = if (mine == 1) -1 else 1
        val out = mutableListOf<Step>()

        for ((dr, dc) in DIRS) {
            if (!isKing(me)) {
                if (dr != forward) continue
                val r = row + dr
                val c = col + dc
                if (inside(r, c) && b[r * 8 + c] == EMPTY) out += Step(at, r * 8 + c)
                continue
            }
            var r = row + dr
            var c = col + dc
            while (inside(r, c) && b[r * 8 + c] == EMPTY) {
                out += Step(at, r * 8 + c)
                r += dr
                c += dc
            }
        }
        return out
    }

    /** Что вообще можно сыграть: если кто-то может рубить — только удары. */
    fun legal(b: List<Int>, player: Int): List<Step> {
        val pieces = b.indices.filter { owner(b[it]) == player }
        val attacks = pieces.flatMap { captures(b, it) }
        // Capture is compulsory across the whole board: if any piece can capture, quiet moves of
        // every piece are dropped.
        return if (attacks.isNotEmpty()) attacks else pieces.flatMap { quiet(b, it) }
    }

    fun apply(b: List<Int>, step: Step): List<Int> {
        val next = b.toMutableList()
        var piece = next[step.from]
        next[step.from] = EMPTY
        val toRow = step.to / 8
        // A man is promoted when it lands on the far row, which is row 0 for MAN1 and row 7 for
        // MAN2. Kings pass through unchanged.
        if (piece == MAN1 && toRow == 0) piece = KING1
        if (piece == MAN2 && toRow == 7) piece = KING2
        next[step.to] = piece
        return next
    }

    fun removeTaken(b: List<Int>, taken: Set<Int>): List<Int> =
        b.mapIndexed { i, v -> if (i in taken) EMPTY else v }

    /** 1, 2 или 0, если игра ещё идёт. */
    fun winner(b: List<Int>, toMove: Int): Int =
        if (legal(b, toMove).isEmpty()) 3 - toMove else 0
}
