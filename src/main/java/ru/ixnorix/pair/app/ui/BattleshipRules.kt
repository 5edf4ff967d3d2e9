/*
 * Battleship rules as pure functions over an immutable, serializable State, with cells numbered
 * row * N + col. randomFleet builds a layout in which no two ships touch. shoot checks whose turn
 * it is and returns a copied State together with the outcome. winner asks whether every enemy ship
 * cell appears in a player's shots. toJson and fromJson move State to and from JSON, and shoot
 * rejects every move until both ready flags are set.
 */
package ru.ixnorix.pair.app.ui

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlin.random.Random

/**
 * Морской бой: правила, генерация флота и состояние игры.
 * Чистые функции (рандом передаётся параметром Random).
 *
 * Игроки стреляют по очереди; после попадания ход остаётся у стрелявшего.
 * Выигрывает тот, кто первым потопит весь флот врага.
 */
object BattleshipRules {

    /**
     * Board side, so cells run from 0 to 99; for example, row 3, column 4 is cell 34.
     */
    const val N = 10

    /** Стандартный набор кораблей: 1×4, 2×3, 3×2, 4×1 (всего 10 кораблей, 20 клеток). */
    val FLEET: List<Int> = listOf(4, 3, 3, 2, 2, 2, 1, 1, 1, 1)

    /**
     * NOT_YOUR_TURN is also returned before both sides are ready and after someone has won.
     */
    enum class Shot { MISS, HIT, SUNK, ALREADY, NOT_YOUR_TURN }

    @Serializable
    data class State(
        /** Расстановка каждого игрока: список кораблей, каждый — список клеток (0..99). */
        val fleets: List<List<List<Int>>> = listOf(emptyList(), emptyList()),
        /** Готовность по сторонам (нужны обе для начала). */
        val ready: List<Boolean> = listOf(false, false),
        /** Сделанные выстрелы каждым: список клеток. Потоплен — когда все клетки корабля в shots. */
        val shots: List<List<Int>> = listOf(emptyList(), emptyList()),
        /** 0 или 1 — чей ход. */
        val turn: Int = 0,
        /** Последняя клетка, в которую стреляли (для отрисовки). */
        val last: Int = -1,
    ) {
        /**
         * True only when both ready flags are set.
         */
        val playing: Boolean get() = ready.all { it }

        /** Победитель: 0 или 1, или -1 (ещё идёт). */
        fun winner(): Int {
            for (i in 0..1) {
                val enemyFleet = fleets[1 - i]
                // An empty fleet is skipped, since flatten would give an empty list and all() on
                // it would declare a win at once.
                if (enemyFleet.isEmpty()) continue
                val all = enemyFleet.flatten()
                if (all.all { c -> c in shots[i] }) return i
            }
            return -1
        }
    }

    /** Случайная расстановка флота без касаний (включая диагонали). */
    fun randomFleet(rnd: Random = Random.Default): List<List<Int>> {
        while (true) {
            // Marks each placed ship and its eight-neighbour ring, so the any() check rejects any
            // later ship that overlaps or touches it, diagonals included.
            val occupied = BooleanArray(N * N)
            val ships = mutableListOf<List<Int>>()
            var ok = true
            for (len in FLEET) {
                var placed = false
                for (attempt in 0 until 200) {
                    val horizontal = rnd.nextBoolean()
                    // The start range along the ship's axis shrinks by len - 1; a vertical ship of
                    // length 4 gets r in 0..6, so r + 3 never leaves the board.
                    val r = rnd.nextInt(if (horizontal) N else N + 1 - len)
                    val c = rnd.nextInt(if (horizontal) N + 1 - len else N)
                    val cells = (0 until len).map { k -> if (horizontal) r * N + c + k else (r + k) * N + c }
                    if (cells.any { occupied[it] }) continue
                    // окружение
                    for (cell in cells) {
                        for (dr in -1..1) for (dc in -1..1) {
                            val rr = cell / N + dr; val cc = cell % N + dc
                            if (rr in 0 until N && cc in 0 until N) occupied[rr * N + cc] = true
                        }
                    }
                    ships.add(cells); placed = true; break
                }
                // If one ship fails 200 tries, the whole layout is thrown away and the outer loop
                // starts again on an empty board.
                if (!placed) { ok = false; break }
            }
            if (ok) return ships
        }
    }

    /** Стрельба. Возвращает обновлённое состояние и тип результата. */
    fun shoot(s: State, seat: Int, cell: Int): Pair<State, Shot> {
        if (!s.playing || s.winner() >= 0) return s to Shot.NOT_YOUR_TURN
        if (s.turn != seat) return s to Shot.NOT_YOUR_TURN
        if (cell in s.shots[seat]) return s to Shot.ALREADY
        // The shots list is copied, so the caller's State is left unchanged.
        val newShots = s.shots.toMutableList().apply { this[seat] = this[seat] + cell }
        val target = 1 - seat
        val ship = s.fleets[target].firstOrNull { ship -> cell in ship }
        // A hit keeps the turn with the shooter, and a miss passes it to the other side.
        val newTurn = if (ship != null) seat else target
        val ns = s.copy(shots = newShots, turn = newTurn, last = cell)
        // SUNK is checked against newShots, so the current cell counts; for ship [5, 6] with 5
        // already shot, firing at 6 gives SUNK.
        val res = if (ship == null) Shot.MISS
                  else if (ship.all { it in newShots[seat] }) Shot.SUNK
                  else Shot.HIT
        return ns to res
    }

    /** Окружение корабля (без самих клеток корабля). */
    fun around(ship: List<Int>): Set<Int> {
        val res = mutableSetOf<Int>()
        for (c in ship) {
            for (dr in -1..1) for (dc in -1..1) {
                val r = c / N + dr; val cc = c % N + dc
                if (r in 0 until N && cc in 0 until N) res.add(r * N + cc)
            }
        }
        // Only the ring remains; for the single-cell ship [0], the result is {1, 10, 11}.
        res.removeAll(ship.toSet())
        return res
    }

    /**
     * Unknown keys in the incoming JSON are skipped rather than treated as errors.
     */
    private val json = Json { ignoreUnknownKeys = true }

    fun toJson(s: State): JsonElement = json.encodeToJsonElement(State.serializer(), s)
    fun fromJson(e: JsonElement?): State? = e?.let {
        // Malformed JSON gives null instead of throwing, just as a null element does.
        runCatching { json.decodeFromJsonElement(State.serializer(), e) }.getOrNull()
    }
}
