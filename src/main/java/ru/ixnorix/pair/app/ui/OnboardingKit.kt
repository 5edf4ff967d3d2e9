/*
 * Pieces of the onboarding screens: the slides and their scene, page dots, title and lead text,
 * and the frame of one onboarding question (back, progress, skip, content and bottom actions).
 * Onboarding is drawn in the fixed light brand colours (Ink, Muted).
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.ixnorix.pair.R

/** Слайды знакомства с «Парой». */
internal val SLIDES = listOf(
    Slide(R.drawable.onb_two_views, "Два взгляда на одну пару", "Каждый отвечает сам, а «Пара» показывает, где вы совпадаете и где видите по-разному."),
    Slide(R.drawable.onb_five_minutes, "Пять минут в день", "Вопрос дня, колоды и игры - короткие шаги, чтобы лучше узнавать друг друга."),
    Slide(R.drawable.onb_together, "Вместе", "Свидания, памятные даты и напоминания - в одном месте."),
)

/** Картинка сцены высотой [height] dp с наложением [overlay] поверх. */
@Composable
fun SceneTop(art: Int, height: Float, overlay: @Composable BoxScope.() -> Unit) {
    // The overlay is drawn after the image in the same `Box`, so it sits on top. The image is
    // cropped to fill the given height and has no description, so screen readers skip it.
    Box(Modifier.fillMaxWidth().height(height.dp)) {
        Image(painterResource(art), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        overlay()
    }
}

/** Точки страниц: текущая — вытянутая. */
@Composable
fun Dots(count: Int, current: Int) {
    // The whole row carries one description with a 1-based page number. If `current` is outside `0
    // until count`, no dot is stretched, but the description still names that page.
    Row(
        Modifier.semantics { contentDescription = "Страница ${current + 1} из $count" },
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The current dot is 22 dp wide and fully inked. The others are 8 dp circles with faded
        // ink.
        repeat(count) { i ->
            Box(
                Modifier.height(8.dp).width(if (i == current) 22.dp else 8.dp).clip(CircleShape)
                    .background(if (i == current) Ink else Ink.copy(alpha = 0.18f)),
            )
        }
    }
}

/** Заголовок экрана знакомства. */
@Composable
fun Title(text: String) {
    // The heading semantics let screen readers jump straight to it.
    Text(text, color = Ink, fontSize = 28.sp, fontWeight = FontWeight.Bold, lineHeight = 34.sp, modifier = Modifier.semantics { heading() })
}

/** Вводный текст под заголовком. */
@Composable
fun Lead(text: String) {
    Text(text, color = Muted, fontSize = 16.sp, lineHeight = 23.sp)
}

/**
 * Экран одного вопроса знакомства: назад, прогресс [progress] (0..1, null — без полосы),
 * «Пропустить», если передан [onNext], содержимое с прокруткой и кнопки [actions] внизу.
 */
@Composable
fun OnboardingQuestion(
    onBack: () -> Unit,
    progress: Float?,
    onNext: (() -> Unit)?,
    actions: @Composable ColumnScope.() -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Padding for the system bars keeps the back button and the bottom actions clear of the status
    // and navigation bars.
    Column(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.systemBars)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            // The back control is a 48 dp circular touch target whose description is "Назад".
            Box(
                Modifier.size(48.dp).clip(CircleShape).clickable(role = Role.Button, onClick = onBack).semantics { contentDescription = "Назад" },
                contentAlignment = Alignment.Center,
            ) { MockIconImage(MockIcon.BACK, Ink, size = 22.dp) }
            // This box takes the remaining width even when `progress` is null, so the skip link or
            // its spacer stays at the right edge.
            Box(Modifier.weight(1f).padding(horizontal = 8.dp)) {
                if (progress != null) LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier.fillMaxWidth().height(6.dp).clip(CircleShape),
                    color = Ink,
                    trackColor = Ink.copy(alpha = 0.12f),
                )
            }
            // Without a skip action, a 48 dp spacer balances the back button, which keeps the
            // progress bar centred.
            if (onNext != null) LinkButton("Пропустить", onNext) else Box(Modifier.width(48.dp))
        }
        // The content scrolls and takes all the free height, so the action column below stays
        // pinned to the bottom.
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
        // Actions are padded and spaced on their own and are not part of the scroll.
        Column(Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = actions)
    }
}
