package ru.ixnorix.pair.app.ui

/**
 * Дополнительные дела детектива: большие (по главам) и короткие. Их тексты в проекте не сохранились,
 * поэтому списки пусты и в игре остаются дела из DetectiveRules.
 */
internal object DetectiveStories {
    val BIG: List<DetectiveRules.Case> = emptyList()
    val SHORT: List<DetectiveRules.Case> = emptyList()
}
