/*
 * The detective game on two phones: the pair picks a case, then each chapter shows the story, this
 * player's own clues and the question; each votes for an option, and once both votes match the
 * chapter is revealed. The shared state lives in GameSync as DetectiveRules JSON, and every change
 * goes through change, which applies a DetectiveRules step to the freshly read state.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ixnorix.pair.app.GameSync
import ru.ixnorix.pair.app.PollGame
import ru.ixnorix.pair.app.net.PairState
import ru.ixnorix.pair.ui.theme.app.PairTokens

/** «Детектив»: у каждого свой телефон и своя половина улик; глава раскрывается, когда версии совпали. */
@Composable
fun DetectiveScreen(pair: PairState, sync: GameSync?, onClose: () -> Unit, onSafety: () -> Unit) {
    // The scope is remembered with the screen, so steps launched through change are cancelled once
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    // This is null whenever sync is null. The screen still renders in that case, from a fresh
    // State, but no tap reaches anyone.
    val gameState = sync?.game?.collectAsState()?.value
    // This is compared with true, so a missing sync counts as online and hides the banner.
    val offline = sync?.offline?.collectAsState()?.value == true
    if (sync != null) PollGame(sync)
    // The seat decides which half of the clues this phone shows.
    val me = gameState?.me ?: 0
    // Any stored state that fromJson cannot turn into a State, including a missing one, is shown
    // as a fresh State instead of failing.
    val game = DetectiveRules.fromJson(gameState?.state) ?: DetectiveRules.State()
    // When this lookup yields no Case, the picker is shown; otherwise the case itself is shown. So
    // which view appears depends only on the shared case id.
    val case = DetectiveRules.case(game.case)
    val partner = partnerName(pair)
    val myColor = personColor(pair.gender, true)
    val partnerColor = personColor(pair.partnerGender, false)

    Column(Modifier.fillMaxSize()) {
        FlowBar("Детектив", "У каждого свой телефон и свои улики", Lead.CLOSE, onClose, onSafety)
        if (offline) {
            Text(
                "Нет связи - ход партнёра появится, когда сеть вернётся",
                Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                color = Color(0xFFE84C8A), fontSize = 12.sp, textAlign = TextAlign.Center,
            )
        }
        if (case == null) {
            // Выбор дела: список карточек, дело открывается у обоих.
            LazyColumn(
                Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item { CaseHeading("Выберите дело") }
                item { CaseText("Дело откроется у обоих. Улики у каждого свои - рассказывайте их друг другу.") }
                // Cards are keyed by case id, and LazyColumn needs these keys to be unique within
                // CASES. Picking a card replaces whatever state was stored with the result of
                // start, regardless of what the state held.
                items(DetectiveRules.CASES, key = { it.id }) { c ->
                    CaseCard(c) { picked -> change(sync, scope) { DetectiveRules.start(picked.id) } }
                }
            }
        } else {
            Column(
                Modifier.weight(1f).verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                when {
                    // This is checked before the chapter branch, so chapters[game.chapter] is only
                    // indexed while the game is not finished.
                    game.finished -> {
                        CaseHeading(case.title)
                        Text(
                            "Разгадано глав: ${game.solved()} из ${case.chapters.size}",
                            Modifier.fillMaxWidth().semantics { liveRegion = LiveRegionMode.Polite },
                            color = PairTokens.colors.brandNavy, fontSize = 17.sp, fontWeight = FontWeight.Bold,
                        )
                        // Ending and forYou are optional; a case without them shows just the
                        // solved count.
                        case.ending?.let { CaseText(it) }
                        case.forYou?.let { CaseText(it) }
                    }
                    else -> {
                        // The chapter comes from the shared state and must lie in 0 until
                        // chapters.size, or this lookup throws.
                        val ch = case.chapters[game.chapter]
                        CaseHeading("Глава ${game.chapter + 1} из ${case.chapters.size}. ${ch.title}")
                        // The case intro appears above the story only in the first chapter.
                        if (game.chapter == 0) case.intro?.let { CaseText(it) }
                        CaseText(ch.story)
                        Text("Ваши улики", color = PairTokens.colors.brandNavy, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        // Clues are indexed by seat: seat 0 reads clues[0] and seat 1 reads
                        // clues[1]. So every chapter needs a list for both seats, and each phone
                        // shows only its own.
                        ch.clues[me].forEach { CaseText("• $it") }
                        CaseNote("Остальные улики - у ${partnerGenitive(pair)}.")
                        Text(ch.question, color = PairTokens.colors.brandNavy, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                        // A vote is an option index, and a negative value means no vote yet. For
                        // me = 0 and votes = [2, 2], option 2 is selected and carries the partner
                        // note. It takes my colour, because my choice wins the edge colour when
                        // both picked it. Cards stop taking taps once the chapter is revealed.
                        ch.options.forEachIndexed { i, option ->
                            val mine = game.votes[me] == i
                            CaseChoice(
                                option, if (game.votes[1 - me] == i) "версия: $partner" else null, mine,
                                if (mine) myColor else if (game.votes[1 - me] == i) partnerColor else MaterialTheme.colorScheme.outlineVariant,
                                enabled = !game.reveal,
                            ) { change(sync, scope) { DetectiveRules.vote(it, me, i) } }
                        }
                        // The order matters: the reveal result comes first, then a missing own
                        // vote, then a missing partner vote. The last branch is reached only when
                        // both votes are cast and nothing is revealed.
                        val status = when {
                            // This relies on answers being non-empty whenever reveal is set, since
                            // last() throws on an empty list. Its last entry is compared with this
                            // chapter's correct option index.
                            game.reveal && game.answers.last() == ch.answer -> "Верно!"
                            game.reveal -> "Мимо. Верный ответ: ${ch.options[ch.answer]}"
                            game.votes[me] < 0 -> "Выберите свою версию"
                            game.votes[1 - me] < 0 -> "Ждём версию: $partner…"
                            else -> "Версии расходятся - обсудите улики"
                        }
                        Text(
                            status, Modifier.fillMaxWidth().semantics { liveRegion = LiveRegionMode.Polite },
                            color = PairTokens.colors.brandNavy, fontSize = 17.sp, fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                        )
                        if (game.reveal) CaseText(ch.truth)
                    }
                }
            }
        }
        // Exactly one branch fills the bar: close on the picker, close plus another case when
        // finished, the next step after a reveal, or otherwise leaving the case. Both «Другое
        // дело» buttons write a fresh State that ignores what was stored.
        BottomActions {
            when {
                case == null -> OutlineButton("Закрыть", onClose, Modifier.weight(1f))
                game.finished -> {
                    OutlineButton("Закрыть", onClose)
                    FilledButton("Другое дело", { change(sync, scope) { DetectiveRules.State() } }, Modifier.weight(1f))
                }
                // With three chapters, chapter index 1 shows «Следующая глава» because 2 < 3, and
                // index 2 shows «Развязка». The step next receives the state read inside update,
                // not the one composed here.
                game.reveal -> FilledButton(
                    if (game.chapter + 1 < case.chapters.size) "Следующая глава" else "Развязка",
                    { change(sync, scope) { DetectiveRules.next(it) } }, Modifier.weight(1f),
                )
                else -> OutlineButton("Другое дело", { change(sync, scope) { DetectiveRules.State() } }, Modifier.weight(1f))
            }
        }
    }
}

/**
 * CaseHeading, CaseText and CaseNote only fix font size, line height and colour, so all case text
 * looks alike.
 */
@Composable
private fun CaseHeading(text: String) =
    Text(text, color = PairTokens.colors.brandNavy, fontSize = 20.sp, fontWeight = FontWeight.Bold, lineHeight = 26.sp)

@Composable
private fun CaseText(text: String) =
    Text(text, color = PairTokens.colors.brandNavy, fontSize = 15.sp, lineHeight = 21.sp)

@Composable
private fun CaseNote(text: String) =
    Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, lineHeight = 18.sp)

/** A selectable card: an option under the question. */
@Composable
private fun CaseChoice(title: String, note: String?, selected: Boolean, edge: Color, enabled: Boolean = true, onClick: () -> Unit) {
    // Clip comes before background and selectable, so both the tint and the press ripple keep the
    // rounded shape. Padding comes last, so the whole card, padding included, is the touch target.
    // A disabled card still shows its selection but ignores taps.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp))
            .background(if (selected) edge.copy(alpha = 0.14f) else MaterialTheme.colorScheme.surfaceContainerLowest)
            .border(if (selected) 2.dp else 1.dp, edge, RoundedCornerShape(18.dp))
            .selectable(selected = selected, enabled = enabled, role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives the text column the full row width.
        Column(Modifier.weight(1f)) {
            Text(title, color = PairTokens.colors.brandNavy, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            note?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, lineHeight = 16.sp) }
        }
    }
}

/** Applies a step to the shared state; a refused step (null) writes nothing, and without [sync] nothing happens. */
private fun change(sync: GameSync?, scope: CoroutineScope, f: (DetectiveRules.State) -> DetectiveRules.State?) {
    // The step runs on the state string handed to the lambda of update, not on the game composed
    // on screen. Anything fromJson rejects is treated as a fresh State before the step is applied.
    sync?.let {
        scope.launch {
            it.update { s -> f(DetectiveRules.fromJson(s) ?: DetectiveRules.State())?.let(DetectiveRules::toJson) }
        }
    }
}
