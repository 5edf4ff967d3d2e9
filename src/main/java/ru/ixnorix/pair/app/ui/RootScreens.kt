/*
 * The root's plain screens: the start, a centred message with one action, the closed space, the
 * safety hub, and the neutral screen that quick exit leaves on screen. LocalQuickExit hands the
 * root's quick exit to any screen below it.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Быстрый выход: закрыть безопасность и оставить на экране нейтральный экран. */
val LocalQuickExit = staticCompositionLocalOf<() -> Unit> { {} }

/** Запуск: пока проверяется вход. */
@Composable
fun StartingScreen() {
    StateBlock(error = null, loadingText = "Открываем «Пару»…")
}

/** Сообщение по центру экрана с одной кнопкой. */
@Composable
fun CenteredMessage(title: String, text: String, button: String, onClick: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.systemBars).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, color = navy, fontSize = 24.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, lineHeight = 30.sp, modifier = Modifier.semantics { heading() })
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 15.sp, textAlign = TextAlign.Center, lineHeight = 21.sp)
        FilledButton(button, onClick, Modifier.fillMaxWidth())
    }
}

/** Пространство пары закрыто: новая пара, код партнёра, другой аккаунт или выход. */
@Composable
fun SpaceClosedScreen(
    onExit: () -> Unit,
    onSafety: () -> Unit,
    onSignIn: () -> Unit,
    onNewSpace: () -> Unit,
    onEnterInvite: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        FlowBar(title = "«Пара»", subtitle = null, leading = Lead.CLOSE, onLead = onExit, onSafety = onSafety)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Title("Пространство пары закрыто")
            Lead("Пару удалили - на этом или на другом телефоне. Начните новую пару или присоединитесь к партнёру по коду.")
        }
        BottomStack {
            FilledButton("Создать новую пару", onNewSpace, Modifier.fillMaxWidth())
            OutlineButton("Ввести код партнёра", onEnterInvite, Modifier.fillMaxWidth())
            LinkButton("Войти в другой аккаунт", onSignIn, Modifier.align(Alignment.CenterHorizontally))
        }
    }
}

/**
 * Безопасность: быстрый выход, помощь, а на главном экране ещё вопрос о безопасности в паре
 * ([onPair]) и колода «Для меня» ([onVideo]).
 */
@Composable
fun SafetyHub(
    onClose: () -> Unit,
    onQuickExit: () -> Unit,
    soon: () -> Unit,
    onPair: (() -> Unit)?,
    onVideo: (() -> Unit)?,
) {
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.statusBars).padding(start = 20.dp, end = 8.dp, top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Безопасность", color = navy, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f).semantics { heading() })
            LinkButton("Закрыть", onClose)
        }
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Title("Вы в безопасности?")
            Lead("Если рядом тот, кому не стоит видеть «Пару», нажмите «Быстрый выход»: откроется нейтральный экран, а уведомления и виджеты перестанут показывать пару.")
            Button(
                onClick = onQuickExit,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error, contentColor = Color.White),
                content = ComposableSingletonsTabScreens.exitButtonContent,
            )
            if (onPair != null) CheckChoice("Безопасно ли мне в паре", "Короткий вопрос только для вас. Партнёр ответа не увидит.", destructive = false, enabled = true, onTap = onPair)
            if (onVideo != null) CheckChoice("Колода «Для меня»", "Вопросы к себе - без партнёра.", destructive = false, enabled = true, onTap = onVideo)
            CheckChoice("Вход по коду", "«Пара» будет открываться только после кода на этом телефоне.", destructive = false, enabled = true, onTap = soon)
            Lead("Если есть непосредственная опасность, звоните 112.")
            CrisisActions()
        }
    }
}

/** Нейтральный экран после быстрого выхода: прогноз погоды, ничего о паре. */
@Composable
fun NeutralScreen() {
    val weather = NeutralWeather(
        now = "+12°",
        sky = "Облачно, без осадков",
        days = listOf("Завтра" to "+10° · дождь", "Послезавтра" to "+13° · облачно", "Через три дня" to "+15° · ясно"),
    )
    Column(
        modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.systemBars).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Погода", color = Muted, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        Text(weather.now, color = Ink, fontSize = 64.sp, fontWeight = FontWeight.Bold)
        Text(weather.sky, color = Muted, fontSize = 16.sp)
        weather.days.forEach { (day, value) ->
            Row(Modifier.fillMaxWidth()) {
                Text(day, color = Ink, fontSize = 16.sp, modifier = Modifier.weight(1f))
                Text(value, color = Ink, fontSize = 16.sp)
            }
        }
    }
}
