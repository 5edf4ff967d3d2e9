/*
 * The pair map and its shade (the same data, opened from the shade tile): tabs, the rows of each
 * scale with their explanations, the spheres of decisions, words about the relationship and the
 * sharing controls. Stateless: shows MapUi and reports taps through MapActions.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.ixnorix.pair.app.MapRules
import ru.ixnorix.pair.app.MapTab
import ru.ixnorix.pair.app.MapUi
import ru.ixnorix.pair.app.TogetherRules
import ru.ixnorix.pair.app.net.MapDomain
import ru.ixnorix.pair.app.net.MapInterpretation
import ru.ixnorix.pair.app.net.MapResponse
import ru.ixnorix.pair.app.net.MapResult
import ru.ixnorix.pair.app.net.MapRow
import ru.ixnorix.pair.app.net.PairState

/**
 * Shows one of three views. If `data` or `result` is missing, it shows the loading or error page.
 * If `ui.domain` names a domain present in `result`, it shows that domain's details. Otherwise it
 * shows the tabbed map. `shade` changes only the fallback title, so the shade and the map share
 * every other rule.
 */
@Composable
internal fun MapScreen(ui: MapUi, pair: PairState, shade: Boolean, actions: MapActions) {
    val data = ui.data
    val result = ui.result
    val title = if (shade) "Оттенки карты" else "Карта пары"
    // Both values are needed before anything else can be drawn. Until an error arrives,
    // `StateBlock` shows the loading line. Once there is an error it gets an empty line and the
    // refresh action. The early return keeps the rest of the function from running with nulls.
    if (data == null || result == null) {
        OverlayPage(title, null, Lead.CLOSE, actions.onClose, actions.onSafety) {
            StateBlock(ui.error, if (ui.error == null) "Загружаем карту…" else "", onAction = actions.onRefresh)
        }
        return
    }
    // `ui.domain` holds only an id and is matched against `result.domains`. An id with no match
    // gives null, so the main map shows instead of an empty detail page.
    val domain = ui.domain?.let { id -> result.domains.firstOrNull { it.id == id } }
    // The lead icon is BACK while a domain is open or the own-answers view is on, and CLOSE
    // otherwise. Both cases call `actions.onClose`, so the caller decides what that tap undoes.
    OverlayPage(
        domain?.name ?: title, if (ui.shared) "Общая карта" else "Ваши ответы",
        if (domain != null || ui.ownView) Lead.BACK else Lead.CLOSE, actions.onClose, actions.onSafety,
    ) {
        ui.notice?.let { PageNotice(it) }
        // Returning from the `OverlayPage` lambda leaves the detail page with only the notice and
        // the domain, without the banners, tabs or the numbers switch.
        if (domain != null) {
            MapDomainDetails(domain, data, ui.numbers)
            return@OverlayPage
        }
        // This banner and the invite and pause banners below are independent, so more than one can
        // show at once. The buy button shows only when there is an offer. If the offer title is
        // "X" and `priceRub` is null, "X · " is trimmed of spaces and dots and the button reads
        // "X".
        if (data.pairMapLocked || data.visualOnly) {
            PageBody("Подробная карта откроется после разбора для двоих. С подпиской «Вдвоём» на год она уже входит.")
            ui.offer?.let { offer ->
                FilledButton("${offer.title} · ${offer.priceRub?.let { TogetherRules.rubles(it * 100) } ?: ""}".trim(' ', '·'), { actions.onBuyMap(offer.sku) }, Modifier.fillMaxWidth())
            }
        }
        if (!data.partnerJoined) {
            PageBody("Общая карта появится, когда партнёр присоединится и пройдёт тест.")
            OutlineButton("Пригласить партнёра", actions.onInvite, Modifier.fillMaxWidth())
        }
        if (data.jointSharingPaused) {
            PageBody("Совместные шаги на паузе: партнёр видит обычное ожидание.")
            OutlineButton("Вернуть совместные шаги", actions.onResume, Modifier.fillMaxWidth(), enabled = !ui.busy)
        }
        // The link also shows while the own view is on, even if the map is no longer shared, so
        // the user can always get back. `onOwn` receives the desired new value, not the current
        // one.
        if (data.shared || ui.ownView) LinkButton(if (ui.ownView) "Показать общую карту" else "Только мои ответы", { actions.onOwn(!ui.ownView) })
        // The selected tab is filled and the others are outlined. A tap only reports the tab, and
        // the highlight moves once `ui.tab` comes back changed.
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            MapTab.entries.forEach { tab ->
                if (tab == ui.tab) FilledButton(tab.title, { actions.onTab(tab) }) else OutlineButton(tab.title, { actions.onTab(tab) })
            }
        }
        // `onNumbers` carries no value. The flag lives in `ui.numbers` and controls the score
        // suffix in `MapRows` and the position line in domain details.
        PageSwitch("Показывать цифры", null, ui.numbers) { actions.onNumbers() }
        when (ui.tab) {
            MapTab.MAIN -> {
                result.summary?.let { MapChain(it) }
                PageValue("Как вам в отношениях", MapRules.wellbeingWord(result.wellbeing?.score))
                // Topics can be tapped only on a shared map. Otherwise they show but stay
                // disabled.
                if (result.topics.isEmpty()) PageBody("Тем, которые стоит обсудить, пока нет.")
                result.topics.forEach { topic ->
                    CheckChoice(topic.name, "Стоит обсудить · поговорить вдвоём", destructive = false, enabled = ui.shared) { actions.onTalk(topic.id) }
                }
            }
            // `facets` entries become key–row pairs. The overall wellbeing row is added last under
            // the key "wellbeing", and only when present.
            MapTab.WELLBEING -> MapRows(result.facets.toList() + listOfNotNull(result.wellbeing?.let { "wellbeing" to it }), result, ui, actions)
            MapTab.ROLES -> MapRows(result.scales.toList(), result, ui, actions)
            MapTab.DOMAINS -> {
                if (result.domains.isEmpty()) PageBody("Сферы появятся после ответов о решениях.")
                // The subtitle falls back from the computed tag, to the domain label, to
                // "Подробнее". A tap opens that domain's details.
                result.domains.forEach { d ->
                    CheckChoice(d.name, MapRules.domainTag(d)?.text ?: d.label ?: "Подробнее", destructive = false, enabled = true) { actions.onDomain(d.id) }
                }
            }
            MapTab.WORDS -> {
                val words = result.words
                // `&&` binds tighter than `||`, so the message shows when `words` is null or when
                // both lists are empty.
                if (words == null || words.items.isEmpty() && words.a.isEmpty()) PageBody("Слова об отношениях пока не видны.")
                // `items` is preferred, and `a` is used only when `items` is empty.
                words?.let { (it.items.ifEmpty { it.a }).forEach { w -> PageValue("${w.left} — ${w.right}", "${w.position} из 5") } }
                // The switch shows this user's own consent. While busy it stays enabled, but the
                // tap is dropped.
                PageSwitch("Делиться словами с партнёром", "Слова видны, только если согласны оба.", data.wordSharing.selfConsented) { if (!ui.busy) actions.onWords() }
            }
            // No intimacy details are drawn, only whether that area is counted.
            MapTab.INTIMACY -> PageBody(if (result.intimacy == null) "Сфера близости не учитывается: на неё нужно согласие обоих." else "Сфера близости учтена в общей карте.")
        }
    }
}

/**
 * Every row gets a tappable line whose subtitle is its tag, or "подробнее". Tapping reports the
 * key to `onToggle`. Keys listed in `ui.expanded` show their interpretation chain right under the
 * row.
 */
@Composable
private fun MapRows(rows: List<Pair<String, MapRow>>, result: MapResult, ui: MapUi, actions: MapActions) {
    if (rows.isEmpty()) PageBody("Здесь пока нет данных.")
    rows.forEach { (key, row) ->
        val tag = MapRules.tag(key, row, result, ui.shared)
        // The suffix appears only with numbers on. `toInt` truncates, so a score of 3.7 shows as "
        // · 3".
        val score = row.score?.takeIf { ui.numbers }?.let { " · ${it.toInt()}" }.orEmpty()
        // A row with a blank name is labelled by its key.
        CheckChoice(row.name.ifBlank { key }, (tag?.text ?: "подробнее") + score, destructive = false, enabled = true) { actions.onToggle(key) }
        if (key in ui.expanded) row.interpretation?.let { MapChain(it) }
    }
}

/**
 * Each block is drawn only when its value or `MapRules` result is non-null, so a sparse domain
 * yields a short page.
 */
@Composable
private fun MapDomainDetails(domain: MapDomain, data: MapResponse, numbers: Boolean) {
    MapRules.domainTag(domain)?.let { LabelChip(it.text) }
    MapRules.patternLabel(domain.pattern, data)?.let { PageTitle(it) }
    MapRules.decisionText(domain.decision)?.let { PageValue("По вашим ответам", it) }
    // A position p is shown as p·4+1, truncated. So 0 gives 1, 1 gives 5, and 0.8 gives 4.2, shown
    // as 4.
    if (numbers) MapRules.decisionPosition(domain.decision)?.let { PageBody("Положение: ${(it * 4 + 1).toInt()} из 5") }
    // The three known codes get Russian words. Any other code is shown as it is.
    domain.satisfaction?.let { PageValue("Устраивает ли порядок", mapOf("satisfied" to "устраивает", "partly" to "отчасти", "dissatisfied" to "хочется иначе")[it] ?: it) }
    MapRules.decisionText(domain.desired)?.let { PageValue("Как хотелось бы", it) }
    domain.interpretation?.let { MapChain(it) }
}

@Composable
private fun MapChain(interpretation: MapInterpretation) {
    // Each label–text pair in the chain becomes one value row, in chain order.
    interpretation.chain.forEach { (label, text) -> PageValue(label, text) }
}
