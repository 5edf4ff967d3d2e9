/*
 * Draws a full-screen splash: a cropped picture on a navy fill, a bottom gradient, and a lockup of
 * two rings, the word "Пара" and a slogan, with any tap forwarded to the caller. SplashScreen
 * stacks the layers and passes the available width to Lockup. Lockup measures both text lines once
 * at 100 sp and scales their sizes so each line spans that width. SplashRings draws the logo on a
 * 104 by 68 design grid, scaled to the height Lockup gives it.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import ru.ixnorix.pair.R
import ru.ixnorix.pair.ui.theme.montserratFontFamily

/**
 * The slogan is both shown and read out in the screen's content description. Its measured width
 * sets its font size.
 */
private const val SLOGAN = "Ближе друг к другу каждый день"
private val SplashNavy = Color(0xFF23264F)

/** Сплэш: navy-фон с картинкой, нижним затемнением и вывеской «Пара» со слоганом; тап вызывает [onTap]. */
@Composable
fun SplashScreen(onTap: () -> Unit = {}) {
  // The whole screen is the tap target, and the null indication means a click shows no ripple.
  Box(
      Modifier.fillMaxSize()
          .background(SplashNavy)
          .clickable(
              interactionSource = remember { MutableInteractionSource() },
              indication = null,
              onClick = onTap)
          .semantics { contentDescription = "Пара. $SLOGAN" }) {
        // Crop fills the screen. The bias keeps the visible window right of and above centre, at x
        // 0.34 and y -0.32 on the -1..1 scale.
        Image(
            painter = painterResource(R.drawable.splash_art),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            alignment = BiasAlignment(0.34f, -0.32f),
            contentScale = ContentScale.Crop)
        // Затемнение снизу, чтобы вывеска читалась поверх картинки.
        Box(
            Modifier.align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(360.dp)
                .background(
                    Brush.verticalGradient(
                        0.00f to SplashNavy.copy(alpha = 0f),
                        0.55f to SplashNavy.copy(alpha = 0.9f),
                        1.00f to SplashNavy)))
        // maxWidth here is the width left after the bottom padding, and Lockup treats it as the
        // target line width.
        BoxWithConstraints(
            Modifier.align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(bottom = 84.dp),
        ) {
          // Вывеска занимает всю доступную ширину.
          Lockup(maxWidth)
        }
      }
}

/**
 * Вывеска: кольца и «Пара» в одной строке, под ними слоган. Кегли обеих строк подбираются
 * через TextMeasurer так, чтобы каждая строка заняла ровно [width].
 */
@Composable
private fun Lockup(width: androidx.compose.ui.unit.Dp) {
  val measurer = rememberTextMeasurer()
  val density = LocalDensity.current
  val titleStyle = TextStyle(
      color = Color.White,
      fontSize = 100.sp, 
      fontWeight = FontWeight.ExtraBold,
      fontFamily = montserratFontFamily,
      letterSpacing = (-0.025).em
  )
  val sloganStyle = TextStyle(
      color = Color(0xFFF3E9FF),
      fontSize = 100.sp, 
      fontWeight = FontWeight.SemiBold,
      fontFamily = montserratFontFamily
  )
  // The keys mean the measurements rerun only when width or density changes. Text width grows in
  // proportion to font size, so a measurement at 100 sp gives the width per unit of size. The
  // heading row's width in px is size × (titleWidth / px of 100 sp + 1.4035294), and the code
  // solves this for size. Example: with a width of 1000 px and a ratio of 2.0, the size is
  // 1000 / 3.4035 ≈ 293.8 px.
  val fontSizes = remember(width, density) {
    with(density) {
      val titleWidth = measurer.measure("Пара", titleStyle).size.width.toFloat()
      // Ширина колец (0.8 × 104/68) и зазор 0.18 в долях кегля.
      val titlePx = width.toPx() / (titleWidth / 100.sp.toPx() + 1.4035294f)
      val sloganWidth = measurer.measure(SLOGAN, sloganStyle).size.width.toFloat()
      // The first value is a size in pixels. The second is already in sp because it scales the 100
      // sp reference. For example, a 1000 px target and a 2500 px slogan at 100 sp give 40 sp.
      titlePx to (width.toPx() * 100f / sloganWidth)
    }
  }
  val titleSizePx = fontSizes.first
  val sloganSizeSp = fontSizes.second
  // The ring height and the gap are fractions of this dp size, chosen so they match the 1.4035294
  // term.
  val titleSizeDp = with(density) {
    titleSizePx.toDp()
  }
  Column(
      modifier = Modifier.fillMaxWidth(),
      horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(titleSizeDp * 0.18f),
        verticalAlignment = Alignment.CenterVertically,
    ) {
      // A height of 0.8 with a 104/68 aspect gives a width of 1.2235 × titleSizeDp.
      SplashRings(height = titleSizeDp * 0.80f)
      // With no wrapping and a single line, the heading stays whole. A line height of 0.9 of the
      // size trims vertical space.
      Text(
          text = "Пара",
          softWrap = false,
          maxLines = 1,
          style = titleStyle.copy(
              fontSize = with(density) { titleSizePx.toSp() },
              lineHeight = with(density) { (titleSizePx * 0.90f).toSp() }
          ),
      )
    }
    androidx.compose.foundation.layout.Spacer(modifier = Modifier.height(14.dp))
    Text(
        text = SLOGAN,
        softWrap = false,
        maxLines = 1,
        style = sloganStyle.copy(
            fontSize = sloganSizeSp.sp),
    )
  }
}

/** Лого: два пересекающихся кольца. */
@Composable
private fun SplashRings(height: androidx.compose.ui.unit.Dp) {
  Canvas(
      Modifier.width(height * (104f / 68f)).height(height),
  ) {
    // v is the number of pixels per design unit, with the canvas 68 units high.
    val v = size.height / 68f
    val stroke = 9f * v
    // centerY serves as the shared y of both centres, which is the canvas's vertical midpoint.
    val centerY = 34f * v
    val radius = 30f * v
    // The centres are 33 units apart, less than the combined radii of 60, so the rings overlap.
    // The right ring is drawn second and covers the left one where they cross.
    drawCircle(
        Color(0xFF72D2FF), radius, center = Offset(35.5f * v, centerY), style = Stroke(stroke))
    drawCircle(
        Color(0xFFFF5A9F), radius, center = Offset(68.5f * v, centerY), style = Stroke(stroke))
  }
}
