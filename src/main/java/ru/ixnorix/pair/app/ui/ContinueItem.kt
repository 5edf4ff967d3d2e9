/*
 * Holds one card's display text, progress fill, tap target and swipe mark; a card is waiting
 * rather than resumable when opensAt is set.
 */
package ru.ixnorix.pair.app.ui

/**
 * A Continue-карусель card. [target] is where the tap goes, [key] names the item, [cover] is
 * the deck's picture, and [progress] the 0..1 fill behind the label.
 */
data class ContinueItem(
    val key: String,
    val title: String,
    val cover: String,
    val short: String,
    val footer: String,
    val progress: Float,
    val target: PlanTarget,
    /** A round that is coming (day-scheduled gap), not one to resume. */
    val opensAt: String? = null,
    /** Swipe-memory token; includes the position so a swiped card returns on move. */
    val mark: String = key,
) {
    /**
     * Only the gap-round path in ContinueRules sets opensAt, so only those cards count as waiting.
     */
    val waiting get() = opensAt != null
}
