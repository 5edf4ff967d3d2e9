/*
 * Renders the conversation flow from one TalkUi snapshot. TalkScreen picks a screen from ui.stage,
 * and each screen reads the fields it needs from ui and reports taps through the TalkActions
 * callbacks. Several fields work the same way on every screen: ui.busy disables the buttons that
 * submit something, ui.notice shows an error-coloured line inside the scrolling content, and
 * ui.chapter is a zero-based index into five fixed chapters. The text for those chapters comes
 * from TalkRules.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.ixnorix.pair.app.TalkRules
import ru.ixnorix.pair.app.TalkStage
import ru.ixnorix.pair.app.TalkUi
import ru.ixnorix.pair.app.net.TalkTopic
import ru.ixnorix.pair.ui.theme.app.PairTokens

// Talk flow: the check before sharing, topic choice, one chapter per screen
// (5 chapters) and the done state. Stateless: driven by TalkUi; callbacks only.

@Composable
fun TalkScreen(ui: TalkUi, actions: TalkActions) {
    // LOADING and ERROR share one screen, which passes ui.error to StateBlock. The two check
    // follow-ups share one composable and differ only by the supportFirst flag.
    when (ui.stage) {
        TalkStage.LOADING, TalkStage.ERROR -> TalkWait(ui, actions)
        TalkStage.CHECK -> TalkCheck(ui, actions)
        TalkStage.CHECK_UNSURE -> TalkCheckFollow(ui, supportFirst = false, actions)
        TalkStage.CHECK_SUPPORT -> TalkCheckFollow(ui, supportFirst = true, actions)
        TalkStage.TOPICS -> TalkTopics(ui, actions)
        TalkStage.CHAPTER -> {
            // Copying ui.topic into a local lets Kotlin smart-cast it to non-null. A property read
            // through another object cannot be smart-cast.
            val topic = ui.topic
            // A CHAPTER stage without a topic falls back to the topic list instead of failing.
            // When a topic is set, ui.done is checked before the chapter screen, so the done
            // screen wins even if ui.chapter still holds a value.
            if (topic == null) TalkTopics(ui, actions)
            else if (ui.done) TalkDone(topic, ui, actions)
            else TalkChapter(topic, ui, actions)
        }
    }
}

/**
 * Shared waiting and error screen. It has only a close button in the bar and a StateBlock below
 * it.
 */
@Composable
private fun TalkWait(ui: TalkUi, actions: TalkActions) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        FlowBar(
            title = "Разговор", subtitle = null, leading = Lead.CLOSE,
            onLead = actions.onClose, onSafety = actions.onSafety,
        )
        // The button depends on whether the failure is offline. When ui.offline is true, the
        // button reads "retry" and calls onRetry. Otherwise it reads "understood" and closes the
        // flow, so there is no retry for other errors.
        StateBlock(
            error = ui.error, loadingText = "Загружаем Разговор…",
            actionText = if (ui.offline) "Повторить" else "Понятно",
            onAction = if (ui.offline) actions.onRetry else actions.onClose,
        )
    }
}

// Asks whether the results can be discussed calmly with the partner.
@Composable
private fun TalkCheck(ui: TalkUi, actions: TalkActions) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        FlowBar(
            title = "Перед Разговором", subtitle = "Только на этом устройстве", leading = Lead.CLOSE,
            onLead = actions.onClose, onSafety = actions.onSafety,
        )
        // weight(1f) gives the scrolling body all the height left under the bar, so long text
        // scrolls instead of pushing past the screen.
        Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            Text("Можете ли вы спокойно обсуждать результаты с партнёром, не опасаясь реакции?", color = PairTokens.colors.brandNavy, fontSize = 24.sp, fontWeight = FontWeight.Bold, lineHeight = 32.sp, modifier = Modifier.semantics { heading() })
            TalkBody("Ответ никуда не отправляется и не попадает в Карту.")
            // All three answers are disabled while ui.busy is true, so a second tap cannot send
            // another answer before the first one is handled.
            CheckChoice("Да", "Продолжим к Разговору.", destructive = false, enabled = !ui.busy, onTap = actions.onCheckSafe)
            CheckChoice("Сомневаюсь", "Покажем, что именно увидит партнёр, и дадим выбрать: продолжить или оставить результат только себе.", destructive = false, enabled = !ui.busy, onTap = actions.onCheckUnsure)
            // Only this answer is drawn as destructive. Each answer goes to its own callback:
            // onCheckSafe, onCheckUnsure or onCheckNo.
            CheckChoice("Нет, опасаюсь реакции", "Сначала поддержка. Результат останется только у вас, партнёр увидит обычное ожидание.", destructive = true, enabled = !ui.busy, onTap = actions.onCheckNo)
        }
    }
}

// CHECK_UNSURE / CHECK_SUPPORT: what the partner sees, keeping the result
// private, and (support-first) help contacts.
@Composable
private fun TalkCheckFollow(ui: TalkUi, supportFirst: Boolean, actions: TalkActions) {
    // The bar uses BACK here rather than CLOSE, so onBack returns to the question.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        FlowBar(
            title = if (supportFirst) "Поддержка" else "Что увидит партнёр",
            subtitle = "Только на этом устройстве", leading = Lead.BACK,
            onLead = actions.onBack, onSafety = actions.onSafety,
        )
        Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            val title = if (supportFirst) "Сначала позаботьтесь о себе" else "Вы сами выбираете следующий шаг"
            Text(title, color = PairTokens.colors.brandNavy, fontSize = 24.sp, fontWeight = FontWeight.Bold, lineHeight = 32.sp, modifier = Modifier.semantics { heading() })
            // The two variants show different explanations. The support-first one describes
            // pausing joint steps. The other describes what the partner's view contains.
            if (supportFirst) {
                TalkBody("Ваш результат останется только у вас. Совместные шаги будут на паузе, а партнёр увидит обычное ожидание готовности.")
                TalkBody("Если есть непосредственная опасность, звоните 112. Можно обратиться за поддержкой к человеку, которому вы доверяете, или воспользоваться контактами помощи.")
            } else {
                TalkBody("В Карте пары партнёр увидит обобщённые показатели и пояснения, а не ваши отдельные ответы. Словами об отношениях вы делитесь отдельно, только если каждый из вас этого захочет.")
                TalkBody("Можно продолжить или сохранить результат только для себя и поставить совместные шаги на паузу. Причина партнёру не показывается.")
            }
            // CrisisActions appears only in the support-first variant. The help button below it is
            // shown in both variants.
            if (supportFirst) CrisisActions()
            OutlineButton("Посмотреть помощь", actions.onSafety, modifier = Modifier.fillMaxWidth())
            ui.notice?.let { TalkNotice(it) }
        }
        BottomStack {
            // Support-first fills the keep-private button; otherwise "continue" is the filled one.
            if (supportFirst) {
                // While busy, the label switches to "saving" and the button is disabled in the
                // same recomposition.
                FilledButton(if (ui.busy) "Сохраняем…" else "Оставить результат только для себя", actions.onKeepPrivate, enabled = !ui.busy, modifier = Modifier.fillMaxWidth())
            } else {
                // "Continue" reuses onCheckSafe, the same callback as "Yes" on the check screen,
                // so both paths lead to the same next step.
                FilledButton("Продолжить", actions.onCheckSafe, enabled = !ui.busy, modifier = Modifier.fillMaxWidth())
                OutlineButton(if (ui.busy) "Сохраняем…" else "Оставить результат только для себя", actions.onKeepPrivate, enabled = !ui.busy, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}

// Topic choice; the recommended topic is highlighted.
@Composable
private fun TalkTopics(ui: TalkUi, actions: TalkActions) {
    // ui.data may be null, for example before topics arrive. Every read below guards against that.
    val data = ui.data
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        FlowBar(
            title = "Разговор", subtitle = "Выберите тему", leading = Lead.CLOSE,
            onLead = actions.onClose, onSafety = actions.onSafety,
        )
        Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            TalkChip("От Карты к разговору")
            Text("Выберите одну тему на сегодня", color = PairTokens.colors.brandNavy, fontSize = 24.sp, fontWeight = FontWeight.Bold, lineHeight = 32.sp, modifier = Modifier.semantics { heading() })
            TalkBody("Достаточно одного конкретного случая и небольшого следующего шага. Предложите тему партнёру: ваш выбор здесь не означает согласия партнёра. Каждый может предложить паузу.")
            // The topic prompt is shown only when the topics are not suggested ones.
            if (data != null && !data.suggestedTopics && data.topicPrompt.isNotBlank()) TalkBody(data.topicPrompt)
            ui.notice?.let { TalkNotice(it) }
            // Null data is treated as an empty list, so the screen shows a general hint instead of
            // topic cards.
            val topics = data?.topics ?: emptyList()
            if (topics.isEmpty()) TalkBody("Выберите вместе один повседневный вопрос, который хочется уточнить.")
            for (topic in topics) {
                // A card is highlighted when its id equals ui.recommended. If no id matches, no
                // card is highlighted.
                val suggested = topic.id == ui.recommended
                Column(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(if (suggested) PairTokens.colors.layerSpheresContainer else MaterialTheme.colorScheme.surfaceContainerLowest).border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(24.dp)).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // A highlighted card gets a label line, a different background and a filled
                    // button. The other cards get an outline button.
                    if (suggested) Text("Тема из общего вывода", color = PairTokens.colors.layerSpheresAccent, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    Text(topic.title, color = PairTokens.colors.brandNavy, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, lineHeight = 23.sp)
                    Text(topic.opening, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp, lineHeight = 20.sp)
                    // Both button styles call onChoose with this card's id. The lambda captures
                    // the topic from the loop, so each card reports its own id.
                    if (suggested) FilledButton("Обсудить эту тему", { actions.onChoose(topic.id) }, enabled = !ui.busy, modifier = Modifier.fillMaxWidth())
                    else OutlineButton("Обсудить эту тему", { actions.onChoose(topic.id) }, enabled = !ui.busy, modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }
}

// One of five chapters: the step text, an optional example quote, the chapters
// still ahead and a note that only your own step is saved.
@Composable
private fun TalkChapter(topic: TalkTopic, ui: TalkUi, actions: TalkActions) {
    // ui.chapter is zero-based and n is the number shown to the user. For example, chapter 2 gives
    // "Глава 3 из 5".
    val chapter = ui.chapter
    // The step texts come from TalkRules for this topic. The text is read with getOrElse, so a
    // missing index shows an empty string.
    val steps = TalkRules.chapters(topic)
    val n = chapter + 1
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        FlowBar(
            title = "Разговор", subtitle = "Глава $n из 5 · сохранено", leading = Lead.BACK,
            onLead = actions.onBack, onSafety = actions.onSafety,
        )
        Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 4.dp), verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.Start) {
            TalkChip("Разговор · ${topic.title}")
            // IntrinsicSize.Min makes the row as tall as its tallest child, which gives
            // ChapterRail's fillMaxHeight a finite height to fill.
            Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                ChapterRail(chapter)
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
                    // TITLES is indexed directly, so chapter must be a valid index of TITLES.
                    // Unlike steps, this lookup has no fallback.
                    Text("Глава $n. ${TalkRules.TITLES[chapter]}", color = PairTokens.colors.brandNavy, fontSize = 24.sp, fontWeight = FontWeight.Bold, lineHeight = 30.sp, modifier = Modifier.semantics { heading() })
                    Text(steps.getOrElse(chapter) { "" }, color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp, lineHeight = 23.sp)
                    // The example quote appears only when TalkRules.example returns non-null for
                    // this topic and chapter.
                    TalkRules.example(topic, chapter)?.let { TalkQuote(it) }
                    // The indices run from the next chapter through index 4 and are labelled it +
                    // 1. For chapter 1, n is 2, giving "3 - SHORT[2] · 4 - SHORT[3] · 5 -
                    // SHORT[4]". On the last chapter the range 5 until 5 is empty.
                    val upcoming = (n until TalkRules.CHAPTERS).joinToString(" · ") { "${it + 1} - ${TalkRules.SHORT[it]}" }
                    // The empty string from the last chapter hides the "next" line.
                    if (upcoming.isNotEmpty()) Text("Дальше: $upcoming", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, lineHeight = 18.sp)
                    Text("Сохраняется только ваш шаг. Партнёр проходит Разговор в своём темпе.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, lineHeight = 16.sp)
                    ui.notice?.let { TalkNotice(it) }
                }
            }
        }
        // Pause keeps its own width, and the weighted next button fills the rest of the row.
        BottomActions {
            OutlineButton("Пауза", actions.onPause, enabled = !ui.busy)
            // Index 4 is the last chapter, so it shows the finishing label. Earlier chapters show
            // the next chapter's number: chapter 0 gives "Глава 2". Both cases call onNext, so
            // what the last tap does is decided there.
            FilledButton(if (chapter == TalkRules.CHAPTERS - 1) "Шаги пройдены" else "Глава ${chapter + 2}", actions.onNext, enabled = !ui.busy, modifier = Modifier.weight(1f))
        }
    }
}

/**
 * Draws five numbered circles stacked down a 56dp column, with a thin line behind them. It marks
 * chapters before current as done, current as active, and the rest as ahead.
 */
@Composable
private fun ChapterRail(current: Int) {
    val rule = MaterialTheme.colorScheme.outlineVariant
    Box(modifier = Modifier.width(56.dp).fillMaxHeight(), contentAlignment = Alignment.TopStart) {
        // The line's length is derived from the circles. Five 56dp circles and four 16dp gaps take
        // 344dp. Starting 28dp down (the first circle's centre), a 288dp line ends at the last
        // circle's centre (344 − 28 = 316). It is drawn before the Column, so the circles cover
        // it.
        Box(modifier = Modifier.align(Alignment.TopCenter).padding(top = 28.dp).width(2.dp).height(288.dp).background(rule))
        Column(modifier = Modifier, verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.Start) {
            for (i in 0 until TalkRules.CHAPTERS) {
                // Circles before current use the accent colours, the current one uses
                // primaryContainer, and later ones use a neutral surface. The same three cases
                // pick the spoken label below.
                val (bg, fg) = when {
                    i < current -> PairTokens.colors.layerSpheresAccent to PairTokens.colors.onLayerSpheresAccent
                    i == current -> MaterialTheme.colorScheme.primaryContainer to MaterialTheme.colorScheme.onPrimaryContainer
                    else -> MaterialTheme.colorScheme.surfaceContainerHigh to MaterialTheme.colorScheme.onSurfaceVariant
                }
                val state = when {
                    i < current -> "Глава ${i + 1}, пройдена"
                    i == current -> "Глава ${i + 1}, сейчас"
                    else -> "Глава ${i + 1}"
                }
                // Each circle gets a content description, so screen readers announce whether that
                // chapter is done, current or ahead, not just a bare number.
                Box(modifier = Modifier.size(56.dp).semantics { contentDescription = state }, contentAlignment = Alignment.Center) {
                    // Only the current chapter gets a 56dp halo at 30% alpha. It is drawn first so
                    // the 44dp circle sits on top of it.
                    if (i == current) Box(modifier = Modifier.size(56.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.30f)))
                    Box(modifier = Modifier.size(44.dp).clip(CircleShape).background(bg), contentAlignment = Alignment.Center) {
                        Text("${i + 1}", color = fg, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

// Completion screen after the last chapter.
@Composable
private fun TalkDone(topic: TalkTopic, ui: TalkUi, actions: TalkActions) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The bar closes the flow instead of going back, so the user cannot step back into the
        // chapters from here.
        FlowBar(
            title = "Разговор", subtitle = "Шаги пройдены", leading = Lead.CLOSE,
            onLead = actions.onClose, onSafety = actions.onSafety,
        )
        Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            TalkChip("Разговор · ${topic.title}")
            Text("Ваши шаги Разговора пройдены", color = PairTokens.colors.brandNavy, fontSize = 24.sp, fontWeight = FontWeight.Bold, lineHeight = 32.sp, modifier = Modifier.semantics { heading() })
            // The notice can still appear on this screen. Like the others, it is rendered inside
            // the scrolling column below the body text.
            TalkBody("Это только ваша личная отметка, не подтверждение общей договорённости. Если вы вдвоём согласились попробовать действие, запишите его там, где вам удобно: что пробуете, кто начинает и когда обсуждаете результат. Содержание разговора сервис не записывает.")
            ui.notice?.let { TalkNotice(it) }
        }
        // Neither button passes enabled, so unlike the other screens they are not disabled while
        // ui.busy is true.
        BottomStack {
            FilledButton("Вернуться к Карте", actions.onMap, modifier = Modifier.fillMaxWidth())
            OutlineButton("Выбрать другую тему", actions.onTopics, modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * A small rounded label on the accent container background. tightText sets its text style.
 */
@Composable
private fun TalkChip(text: String) {
    Text(
        text,
        color = PairTokens.colors.layerSpheresAccent,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        style = tightText,
        modifier = Modifier.clip(RoundedCornerShape(10.dp)).background(PairTokens.colors.layerSpheresContainer).padding(horizontal = 12.dp, vertical = 6.dp),
    )
}

@Composable
private fun TalkQuote(text: String) {
    // IntrinsicSize.Min makes the row as tall as the quote text, so the 3dp bar's fillMaxHeight
    // stretches exactly along it.
    Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        Box(modifier = Modifier.width(3.dp).fillMaxHeight().background(PairTokens.colors.self))
        Text(text, color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp, fontStyle = FontStyle.Italic, lineHeight = 23.sp)
    }
}

/**
 * Secondary body text in onSurfaceVariant, used for every explanatory paragraph in the flow.
 */
@Composable
private fun TalkBody(text: String) {
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp, lineHeight = 20.sp)
}

/**
 * Shows ui.notice in the error colour at a smaller size than body text. Every screen calls it only
 * when notice is non-null.
 */
@Composable
private fun TalkNotice(text: String) {
    Text(text, color = MaterialTheme.colorScheme.error, fontSize = 13.sp, lineHeight = 18.sp)
}
