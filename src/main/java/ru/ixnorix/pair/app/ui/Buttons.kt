/*
 * The app's buttons and the two bottom button areas. FilledButton is the main action, OutlineButton
 * the secondary one and LinkButton a bare text link. BottomActions lines buttons up in a row (a
 * weighted button takes the rest of the width), BottomStack stacks them.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.ixnorix.pair.ui.theme.app.PairTokens

/**
 * Shared by the filled and outline buttons so both have the same rounded outline.
 */
private val ButtonShape = RoundedCornerShape(26.dp)
/**
 * Inner padding for both main button kinds; labels wrap inside it.
 */
private val ButtonPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp)

/**
 * Label for filled and outline buttons: centred text with a fixed 20sp line height, so a two-line
 * label stays centred and evenly spaced.
 */
@Composable
private fun ButtonLabel(text: String) {
    Text(text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, lineHeight = 20.sp)
}

/** Главная кнопка: заливка цветом primary. */
@Composable
fun FilledButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // heightIn is applied after the caller's modifier and sets only a minimum of 52dp, so the
    // button grows for a wrapped label but never shrinks.
    Button(
        onClick = onClick,
        modifier = modifier.heightIn(min = 52.dp),
        enabled = enabled,
        shape = ButtonShape,
        contentPadding = ButtonPadding,
    ) { ButtonLabel(text) }
}

/** Второстепенная кнопка: контур и текст цвета brandNavy. */
@Composable
fun OutlineButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // Border takes the theme's outline colour and text takes brandNavy; disabled colours stay at
    // the library defaults.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.heightIn(min = 52.dp),
        enabled = enabled,
        shape = ButtonShape,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = PairTokens.colors.brandNavy),
        contentPadding = ButtonPadding,
    ) { ButtonLabel(text) }
}

/** Кнопка-ссылка: только текст. */
@Composable
fun LinkButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Plain TextButton with its default shape, padding and height; nothing here enforces the 52dp
    // minimum.
    TextButton(onClick = onClick, modifier = modifier) {
        // Slightly smaller text than ButtonLabel and not centred, so long link texts align to the
        // start.
        Text(text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Нижний ряд кнопок экрана. */
@Composable
fun BottomActions(content: @Composable RowScope.() -> Unit) {
    // Navigation-bar insets come before the 16dp padding, so the buttons sit 16dp above the system
    // bar; items are spaced 10dp and centred vertically.
    Row(
        modifier = Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.navigationBars).padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/** Нижние кнопки экрана столбиком. */
@Composable
fun BottomStack(content: @Composable ColumnScope.() -> Unit) {
    // Same insets, padding and 10dp spacing as BottomActions, so a stacked area lines up with a
    // row area on other screens.
    Column(
        modifier = Modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.navigationBars).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        content = content,
    )
}
