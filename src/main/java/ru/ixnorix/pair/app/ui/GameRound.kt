/*
 * Derives the caption, progress and end-of-round texts for the card at a deck index from GameUi.
 * Without rounds (roundSize <= 0), counting spans the whole deck. Otherwise the index splits into
 * a round number, capped at the open rounds, and a position within that round.
 */
package ru.ixnorix.pair.app.ui

import ru.ixnorix.pair.app.GameUi

/**
 * Строка метки для одной карточки: "РАУНД 1 ИЗ 3 · КАРТОЧКА 4 ИЗ 17", прогресс,
 * заголовок и текст по окончании раунда. При roundSize <= 0 раундов нет,
 * карточки считаются по всей колоде
 */
data class GameRound(
    val label: String,
    val progress: Float,
    val doneTitle: String,
    val doneText: String,
    val waiting: Boolean,
) {
    companion object {
        /**
         * Считает номер раунда и позицию карточки внутри него
         * по индексу карточки колоды и раундовым полям [GameUi]
         */
        fun of(ui: GameUi, index: Int): GameRound {
            val size = ui.cards.size.coerceAtLeast(1)
            if (ui.roundSize <= 0) {
                // Progress is capped at 1, and the coerced size keeps an empty deck from dividing
                // by zero.
                val progress = (index + 1f).coerceAtMost(size.toFloat()) / size
                return GameRound(
                    label = "ИГРА · КАРТОЧКА ${index + 1} ИЗ ${ui.cards.size}",
                    progress = progress,
                    doneTitle = "Карточки закончились",
                    doneText = "Можно начать сначала - или вернуться позже.",
                    waiting = false,
                )
            }
            // For example, roundSize 5, index 12 and roundsOpen 2 give 12/5+1=3, which is capped
            // to round 2; inRound is then 12-5+1=8, clamped to 5.
            val round = ((index / ui.roundSize) + 1).coerceAtMost(ui.roundsOpen.coerceAtLeast(1))
            val inRound = (index - (round - 1) * ui.roundSize + 1).coerceIn(1, ui.roundSize)
            // waiting is true while some rounds are still closed, and the date text is used only
            // when nextRoundAt parses.
            val hasNext = ui.roundsOpen < ui.rounds
            val nextDay = ui.nextRoundAt?.let(::ruDay)
            return GameRound(
                label = "РАУНД $round ИЗ ${ui.rounds} · КАРТОЧКА $inRound ИЗ ${ui.roundSize}",
                progress = inRound.toFloat() / ui.roundSize,
                doneTitle = when {
                    !hasNext -> "Все раунды пройдены"
                    else -> "Раунд $round пройден"
                },
                doneText = when {
                    !hasNext -> "Можно начать сначала - или вернуться позже."
                    nextDay != null -> "Следующий раунд откроется $nextDay. Прошлые можно сыграть снова."
                    else -> "Следующий раунд откроется через неделю."
                },
                waiting = hasNext,
            )
        }

        /** ISO-дата (yyyy-MM-dd) в русский вид без года: "18 июля" */
        fun ruDay(iso: String): String? {
            // Unparsable parts are dropped, so anything but three numbers with a month in 1..12
            // gives null; a day of 07 prints as 7.
            val p = iso.split("-").mapNotNull { it.toIntOrNull() }
            if (p.size != 3 || p[1] !in 1..12) return null
            val month = listOf(
                "января", "февраля", "марта", "апреля", "мая", "июня",
                "июля", "августа", "сентября", "октября", "ноября", "декабря",
            )[p[1] - 1]
            return "${p[2]} $month"
        }
    }
}
