/*
 * Holds the stateless rules of a multi-section questionnaire: which schema items show given the
 * answers so far, how visible items group into screens, which options and answer widget each item
 * gets, and how progress is counted. Callers build screens from a schema and the current answers,
 * then pass a screen index to progress or use firstOpen, complete and autoAdvance on those
 * screens. Answers map item ids to JSON values, and a JsonNull value is an explicit not-applicable
 * answer rather than a missing one. chooseDraft picks between a local and a server draft of the
 * same version.
 */
package ru.ixnorix.pair.app

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

import ru.ixnorix.pair.app.net.DetailedDraft
import ru.ixnorix.pair.app.net.OnboardingPairInfo
import ru.ixnorix.pair.app.net.V6Item
import ru.ixnorix.pair.app.net.V6Option
import ru.ixnorix.pair.app.net.V6Schema

object V6Rules {
    const val NA_LABEL = "Не подходит к нашей ситуации"
    /**
     * Matches ids such as WORD3; every such item joins the single words screen.
     */
    private val WORD = Regex("^WORD\\d+$")
    /**
     * Matches C1 to C5 and C7 to C10 with one of three suffixes, such as C10_desired; C6 never
     * matches, and items sharing a prefix share one screen.
     */
    private val SPHERE = Regex("^C(?:[1-5]|[7-9]|10)_(?:decision|satisfaction|desired)$")
    val CONFLICT_CODES = setOf(
        "detailed_draft_conflict",
        "detailed_draft_base_revision_required",
        "invalid_detailed_draft_revision"
    )
    /**
     * Only key presence counts, so a JsonNull not-applicable answer still counts as answered.
     */
    fun answered(answers: Map<String, JsonElement>, item: V6Item) =
        answers.containsKey(item.id)
    /**
     * Only the first present comparison applies, in the order notEquals, equals, oneOf; a
     * condition with none of them just needs a non-null answer to its controlling item.
     */
    fun visible(item: V6Item, answers: Map<String, JsonElement>): Boolean {
        val condition = item.condition ?: return true
        val value = answers[condition.id] ?: return false
        if (value is JsonNull) return false
        condition.notEquals?.let { return value != it }
        condition.equals?.let { return value == it }
        condition.oneOf?.let { return value in it }
        return true
    }
    /**
     * The married status wins over living, so status "civil" with living "distance" yields
     * "together"; children are prefilled only for "no", and otherwise the key stays absent and the
     * question unanswered.
     */
    fun fromOnboarding(info: OnboardingPairInfo): Map<String, JsonElement> = buildMap {
        (if (info.status == "married") "married" else if (info.status == "civil" || info.living == "together") "together" else if (info.living == "distance") "distance" else if (info.living == "same_city") "apart" else null)?.let {
            put("STATUS_LIVING", JsonPrimitive(it))
        }
        if (info.children == "no") put("STATUS_CHILDREN", JsonPrimitive("none"))
    }
    /**
     * When every item is filled this returns the last screen, and an empty list gives 0, which is
     * not a valid screen index.
     */
    fun firstOpen(screens: List<V6Screen>, filled: Set<String>): Int {
        screens.forEachIndexed { index, screen ->
            if (screen.items.any { it.id !in filled }) return index
        }
        return screens.lastIndex.coerceAtLeast(0)
    }
    /**
     * Screens follow schema order, with status items first; word items collect at the first word
     * item's position, and C3_decision and C3_desired both land on screen "C3" under the first
     * one's title.
     */
    fun screens(schema: V6Schema, answers: Map<String, JsonElement>): List<V6Screen> {
        val seen = mutableSetOf<String>()
        // Client-only items, the excluded ids and repeated ids never become screens.
        val visibleItems = (schema.statusItems + schema.items).filter {
            // seen.add runs before visible, so a hidden first occurrence still claims its id and a
            // later duplicate never appears in its place.
            !it.clientOnly && it.id !in setOf("B1", "C6-2", "C6_2") && seen.add(it.id) && visible(it, answers)
        }
        val result = mutableListOf<V6Screen>()
        visibleItems.forEach { item ->
            when {
                item.type == "word_pair" || item.kind == "word_pair" || WORD.matches(item.id) -> {
                    val index = result.indexOfFirst { it.id == "words" }
                    if (index < 0) result += V6Screen("words", "Какими словами вы описали бы ваши отношения сейчас?", listOf(item), words = true)
                    else result[index] = result[index].copy(items = result[index].items + item)
                }
                SPHERE.matches(item.id) -> {
                    val prefix = item.id.substringBefore('_')
                    val index = result.indexOfFirst { it.id == prefix }
                    if (index < 0) result += V6Screen(prefix, item.title ?: "", listOf(item), sphere = true)
                    else result[index] = result[index].copy(items = result[index].items + item)
                }
                else -> result += V6Screen(item.id, item.text, listOf(item))
            }
        }
        return result
    }
    fun options(item: V6Item): List<V6Option> {
        // Without explicit options a numeric scale is generated, by default 1 to 7; min 0 and max
        // 3 give 0, 1, 2, 3 labelled by their numbers.
        val base = item.options.ifEmpty { ((item.min ?: 1)..(item.max ?: 7)).map { V6Option(JsonPrimitive(it), it.toString()) } }
        // The not-applicable option is appended only if allowed and no option already has a null
        // value.
        return if (item.allowNa && base.none { it.value is JsonNull }) base + V6Option(JsonNull, NA_LABEL) else base
    }
    // Drops answers to hidden items until the visible set no longer changes.
    fun clean(schema: V6Schema, answers: Map<String, JsonElement>): Map<String, JsonElement> {
        // Removing an answer can hide items conditioned on it, so the loop repeats; each pass
        // keeps a subset, so a size match means nothing changed and the loop ends.
        var current = answers
        while (true) {
            val visible = screens(schema, current).flatMap(V6Screen::items).map(V6Item::id).toSet()
            val next = current.filterKeys(visible::contains)
            if (next.size == current.size) return next
            current = next
        }
    }
    /**
     * Status and word ids are checked before block, and an unknown or missing block falls back to
     * WELLBEING.
     */
    fun section(item: V6Item) = when {
        item.id.startsWith("STATUS_") -> TestSection.STATUS
        WORD.matches(item.id) -> TestSection.WORDS
        item.block == "facets" -> TestSection.WELLBEING
        item.block == "psk" -> TestSection.PSK
        item.block == "domains" -> TestSection.DOMAINS
        item.block == "intimacy" -> TestSection.INTIMACY
        item.block == "blind" -> TestSection.BLIND
        else -> TestSection.WELLBEING
    }
    /**
     * A word id wins over the satisfaction suffix, and any id ending in _satisfaction gets
     * segments even if its kind is choice.
     */
    fun kind(item: V6Item) = when {
        item.kind == "word_pair" || WORD.matches(item.id) -> AnswerKind.WORDS
        item.id.endsWith("_satisfaction") -> AnswerKind.SEGMENTS
        item.kind == "choice" || item.id.startsWith("STATUS_") -> AnswerKind.LIST
        else -> AnswerKind.SCALE
    }
    fun complete(screen: V6Screen, answers: Map<String, JsonElement>) =
        screen.items.all { answered(answers, it) }
    /**
     * Outside domains, position is the 1-based index of the screen's first item among the
     * section's item count, and done counts the answered items.
     */
    fun progress(schema: V6Schema, screens: List<V6Screen>, index: Int, answers: Map<String, JsonElement>): V6Progress {
        val screen = screens[index]
        val section = section(screen.items.first())
        val group = screens.filter { section(it.items.first()) == section }
        if (section == TestSection.DOMAINS) {
            // A domain counts as done once it has screens and all of them are complete.
            fun domain(item: V6Item) = item.domain ?: item.id.substringBefore('_')
            // Domains come from the whole schema, hidden items included, so the total stays fixed
            // as answers change.
            val domains = (schema.statusItems + schema.items)
                .filter { section(it) == TestSection.DOMAINS }
                .map(::domain)
                .distinct()
            return V6Progress(
                section, "Сфера", domains.indexOf(domain(screen.items.first())) + 1, domains.size,
                domains.count { name ->
                    val items = group.filter { domain(it.items.first()) == name }
                    // A domain whose items are all hidden has no screens and so never counts as
                    // done.
                    items.isNotEmpty() && items.all { complete(it, answers) }
                }
            )
        }
        val items = group.flatMap { it.items }
        return V6Progress(section, "Вопрос", items.indexOfFirst { it.id == screen.items.first().id } + 1, items.size, items.count { answered(answers, it) })
    }
    fun autoAdvance(screen: V6Screen) =
        !screen.sphere && !screen.words && screen.items.size == 1
    fun minutesLeft(screens: List<V6Screen>, answers: Map<String, JsonElement>) =
        (((screens.count { !complete(it, answers) } * 12) + 59) / 60).coerceAtLeast(1)
    fun part(screens: List<V6Screen>, answers: Map<String, JsonElement>) =
        screens.firstOrNull { !complete(it, answers) }?.let { section(it.items.first()).part } ?: 3
    /**
     * Drafts of another version are ignored, and the server draft wins only with a strictly higher
     * revision, so a tie keeps the local one; null when neither matches.
     */
    fun chooseDraft(local: DetailedDraft?, server: DetailedDraft?, version: String): DetailedDraft? {
        val remote = server?.takeIf { it.version == version }
        val local = local?.takeIf { it.version == version }
        return if (remote != null && (local == null || remote.revision > local.revision)) remote else local
    }
}
