/*
 * Runs a two-player Durak game on one phone, switching between a pass-the-phone cover and the
 * board for the player whose turn it is. The whole game is kept as one encoded saveable value and
 * decoded again on every recomposition. A second saveable index picks between the cover and a
 * hand. DurakBoard reports each move through a callback that stores the encoded result and brings
 * the cover back when the turn changes. Once the game is over the cover is skipped, so the final
 * board stays visible.
 *
 * Shows an online Durak game in which each player uses their own phone, driven by the shared game
 * held in GameSync. The screen collects the game and the offline flag, decodes the game's JSON
 * state with DurakRules and shows one of three views: waiting while no game has arrived, a deal
 * prompt when there is no usable state, or the board. Each move from the board or the deal button
 * goes through send, which serialises it and writes it to the sync asynchronously, so the screen
 * changes only when the new game flows back.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.ixnorix.pair.app.GameSync
import ru.ixnorix.pair.app.PollGame
import ru.ixnorix.pair.app.RuNames
import ru.ixnorix.pair.app.net.PairGame
import ru.ixnorix.pair.app.net.PairState
import ru.ixnorix.pair.ui.theme.app.PairTokens

/** Durak for two players sharing one phone: a cover asks to pass the phone before each hand is shown. */
@Composable
fun DurakScreen(
    pair: PairState,
    onClose: () -> Unit,
    onSafety: () -> Unit,
    preset: DurakRules.State? = null,
    curtainPreset: Boolean? = null,
) {
    // Index 0 is always this device's user, with a fallback label when the name is blank, and
    // index 1 is the partner; actor values index into this list and into genders.
    val names = listOf(pair.displayName.ifBlank { "Вы" }, partnerName(pair))
    val genders = listOf(pair.gender, pair.partnerGender)
    // Storing the encoded form lets rememberSaveable keep the game across configuration changes; a
    // new deal happens only when there is no saved value and no preset.
    val state = rememberSaveable { mutableStateOf(DurakRules.encode(preset ?: DurakRules.deal())) }
    val game = DurakRules.decode(state.value)
    // With a preset and no curtain requested, the board opens straight on the actor's hand.
    // -1 shows the pass-the-phone cover; otherwise the index of the player whose cards are shown.
    val view = rememberSaveable {
        mutableStateOf(if (preset != null && curtainPreset != true) game.actor else -1)
    }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        FlowBar("Дурак", "Подкидной, вдвоём на одном телефоне", Lead.CLOSE, onClose, onSafety)
        // A finished game ignores view == -1, so after the last move the board is drawn for
        // game.actor instead of the cover.
        if (view.value == -1 && !game.over) {
            val actor = game.actor
            Column(
                Modifier.weight(1f).fillMaxWidth().padding(24.dp),
                verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy((-28).dp), verticalAlignment = Alignment.Top) {
                    // Rotation is (i - 2) * 8 degrees, so the five cards fan from -16 through 0 to
                    // 16, and the negative spacing makes them overlap.
                    repeat(5) { i -> Box(Modifier.rotate((i - 2) * 8f)) { FeltCard(null, 64.dp) } }
                }
                Text(
                    "Передайте телефон: ${RuNames.dative(names[actor], genders[actor])}",
                    modifier = Modifier.padding(top = 28.dp),
                    color = PairTokens.colors.brandNavy, fontSize = 22.sp, fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center, lineHeight = 28.sp,
                )
            }
            BottomActions {
                FilledButton("Я ${names[actor]}, показать карты", { view.value = actor }, Modifier.weight(1f))
            }
        } else {
            val actor = game.actor
            // The Column scope is passed on; the first callback deals a fresh game and returns to
            // the cover so neither hand is exposed.
            DurakBoard(game, actor, names, genders, onClose, {
                state.value = DurakRules.encode(DurakRules.deal()); view.value = -1
            }) { next ->
                state.value = DurakRules.encode(next)
                // Cover the hand again when the turn passes to the other player, unless the game is over.
                if (next.actor != view.value && !next.over) view.value = -1
            }
        }
    }
}


/** Онлайн-партия в «Дурака»: у каждого свой телефон, ходы синхронизируются через [GameSync]. */
@Composable
fun DurakOnlineScreen(pair: PairState, sync: GameSync, onClose: () -> Unit, onSafety: () -> Unit) {
    val scope = rememberCoroutineScope()
    val game = sync.game.collectAsState()
    val offline = sync.offline.collectAsState()
    PollGame(sync)

    // Until the game arrives, the seat falls back to 0. The seat index also orders names and
    // genders, so names[me] is this player and names[1 - me] is the partner.
    val me = game.value?.me ?: 0
    val myName = pair.displayName.ifBlank { "Вы" }
    val names = if (me == 0) listOf(myName, partnerName(pair)) else listOf(partnerName(pair), myName)
    val genders = if (me == 0) listOf(pair.gender, pair.partnerGender) else listOf(pair.partnerGender, pair.gender)
    // runCatching turns malformed JSON into null, so a corrupt state shows the same deal prompt as
    // a missing one instead of failing the screen.
    val state = game.value?.state?.let { runCatching { DurakRules.fromJson(it) }.getOrNull() }

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        FlowBar("Дурак", "Подкидной, у каждого свой телефон", Lead.CLOSE, onClose, onSafety)
        if (offline.value) {
            Text(
                "Нет связи - ход партнёра появится, когда сеть вернётся",
                Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                color = Color(0xFFE84C8A), fontSize = 12.sp, textAlign = TextAlign.Center,
            )
        }
        when {
            game.value == null -> Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                Text("Садимся за стол…", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 16.sp)
            }
            state == null -> {
                Column(
                    Modifier.weight(1f).fillMaxWidth().padding(24.dp),
                    verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy((-28).dp), verticalAlignment = Alignment.Top) {
                        // Indices 0 to 4 give angles of -16, -8, 0, 8 and 16 degrees, which fans
                        // five FeltCards around the middle one.
                        repeat(5) { i -> Box(Modifier.rotate((i - 2) * 8f), contentAlignment = Alignment.TopStart) { FeltCard(null, 64.dp) } }
                    }
                    Text("Партия на двух телефонах", Modifier.padding(top = 28.dp), color = PairTokens.colors.brandNavy, fontWeight = FontWeight.Bold, fontSize = 22.sp, textAlign = TextAlign.Center)
                    Text(
                        "${names[1 - me]} откроет «Дурака» у себя - и вы увидите ходы друг друга. Каждый видит только свои карты.",
                        Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp,
                        textAlign = TextAlign.Center, lineHeight = 20.sp,
                    )
                }
                // Dealing writes a fresh state from DurakRules.deal that both phones will see. The
                // board's restart callback below sends the same kind of state.
                BottomActions { FilledButton("Раздать карты", { send(scope, sync, DurakRules.deal()) }, Modifier.weight(1f)) }
            }
            else -> DurakBoard(state, me, names, genders, onClose,
                { send(scope, sync, DurakRules.deal()) },
                { send(scope, sync, it) })
        }
    }
}

/**
 * The write runs in the composition's coroutine scope, so the caller does not wait for it and it
 * is cancelled if the screen leaves composition. The caller gets back no result or error.
 */
private fun send(scope: CoroutineScope, sync: GameSync, state: DurakRules.State) {
    scope.launch { sync.write(DurakRules.toJson(state)) }
}
