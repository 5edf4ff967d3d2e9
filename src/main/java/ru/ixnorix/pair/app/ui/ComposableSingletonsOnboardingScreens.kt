/*
 * Holds the onboarding screens' fixed composable content as reusable lambdas: pager pages built
 * from SLIDES, a logo overlay for the scene, an 18+ refusal message and an intro to the pair
 * questions. pagerPage is the main path: it looks up a slide by page index, sizes its scene from
 * the available screen space and stacks the scene, page dots, title and lead text.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Because these lambdas are vals on an object, each is created once and the same instance is
 * reused, rather than a new lambda on every recomposition.
 */
internal object ComposableSingletonsOnboardingScreens {
  // Empty slot content
  val placeholderBox1: @Composable BoxScope.() -> Unit = {}

  // Empty slot content
  val placeholderBox2: @Composable BoxScope.() -> Unit = {}

  /**
   * Overlay passed to SceneTop below; the status-bar inset padding keeps the logo from sitting
   * under the system bar.
   */
  val sceneBox: @Composable BoxScope.() -> Unit = {
      Box(Modifier.windowInsetsPadding(WindowInsets.statusBars).padding(start = 20.dp, top = 14.dp)) { Logo() }
  }

  /**
   * The page index goes straight into SLIDES, so the pager's page count must not exceed
   * SLIDES.size or the lookup throws.
   */
  val pagerPage: @Composable PagerScope.(Int) -> Unit = { page ->
      val slide = SLIDES[page]
      BoxWithConstraints(Modifier.fillMaxSize()) {
          // Scene height follows the screen's aspect ratio, kept within fixed bounds
          val sceneHeight = (((maxHeight - 200.dp) / maxWidth) * 390f).coerceIn(300f, 422f)
          // Scrolling lets the scene and text stay reachable on screens too short to fit them.
          Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
              // For a 390dp by 844dp area, sceneHeight is (644 / 390) × 390 = 644, clamped to 422;
              // for 400dp by 500dp it is 292.5, raised to 300.
              SceneTop(slide.art, sceneHeight, sceneBox)
              Spacer(Modifier.height(35.dp))
              Column(Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                  // The dots get the total slide count and the current page so they can mark the
                  // reader's position.
                  Dots(SLIDES.size, page)
                  Spacer(Modifier.height(4.dp))
                  Title(slide.title)
                  Lead(slide.text)
              }
          }
      }
  }

  /**
   * Shown to users under 18; the text says the account and entered data were deleted, and the
   * 120dp spacer pushes the message down the screen.
   */
  val kidBadgeColumn: @Composable ColumnScope.() -> Unit = {
      Spacer(Modifier.height(120.dp))
      Column(
          Modifier.fillMaxWidth(),
          verticalArrangement = Arrangement.spacedBy(12.dp),
          horizontalAlignment = Alignment.CenterHorizontally,
      ) {
          // A 72dp circle filled with secondaryContainer; the 34dp glyph uses onSecondaryContainer
          // so it contrasts with that fill.
          Box(
              Modifier
                  .size(72.dp)
                  .clip(CircleShape)
                  .background(MaterialTheme.colorScheme.secondaryContainer),
              contentAlignment = Alignment.Center,
          ) {
              GlyphIcon(Glyph.KID, MaterialTheme.colorScheme.onSecondaryContainer, 34.dp)
          }
          Text(
              "«Пара» - для тех, кому есть 18",
              color = Ink,
              fontSize = 24.sp,
              fontWeight = FontWeight.Bold,
              textAlign = TextAlign.Center,
              lineHeight = 30.sp,
          )
          Text(
              "Возвращайтесь, когда исполнится 18. Аккаунт и введённые данные мы удалили.",
              color = Muted,
              fontSize = 15.sp,
              textAlign = TextAlign.Center,
              lineHeight = 21.sp,
          )
      }
  }

  /**
   * Introduces the six questions about the couple, noting that the partner can later adjust the
   * results.
   */
  val sceneScreenColumn: @Composable ColumnScope.() -> Unit = {
      Title("Теперь - о вашей паре")
      Lead("Шесть коротких вопросов. По ответам подберём колоды, свидания и напоминания. Партнёр сможет их поправить, когда присоединится.")
  }
}
