/*
 * Holds composable lambdas as properties of one object, so each lambda is built once when the
 * object is first used and can then be handed around as slot content. Most draw MockIconImage with
 * a MockIcon constant, the color Navy and a fixed size of 18 or 20 dp. The rest emit fixed Russian
 * text or, in one case, LogoRings. Entries with identical bodies are still separate lambda
 * instances.
 */
package ru.ixnorix.pair.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Composable lambdas of TabScreens that capture nothing, kept as single
 * shared instances.
 */
internal object ComposableSingletonsTabScreens {
    /**
     * The 18.dp entries sit alongside the 20.dp ones further down, so pick the entry whose size
     * matches the slot.
     */
    val talkIcon18: @Composable () -> Unit = { MockIconImage(MockIcon.TALK, Navy, size = 18.dp) }

    val heartDaysIcon18: @Composable () -> Unit = { MockIconImage(MockIcon.HEART_DAYS, Navy, size = 18.dp) }

    /**
     * Has the same body as talkIcon18 but is a distinct object, so references to the two never
     * compare equal.
     */
    val talkIcon18Second: @Composable () -> Unit = { MockIconImage(MockIcon.TALK, Navy, size = 18.dp) }

    val calendarIcon18: @Composable () -> Unit = { MockIconImage(MockIcon.CALENDAR, Navy, size = 18.dp) }

    /**
     * "● - ответили вдвоём" hint text.
     */
    val repliedText: @Composable () -> Unit = { Text("● - ответили вдвоём", color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp) }

    val profileIcon20: @Composable () -> Unit = { MockIconImage(MockIcon.PROFILE, Navy, size = 20.dp) }

    val weIcon20: @Composable () -> Unit = { MockIconImage(MockIcon.WE, Navy, size = 20.dp) }

    val profileIcon20Second: @Composable () -> Unit = { MockIconImage(MockIcon.PROFILE, Navy, size = 20.dp) }

    val profileIcon20Third: @Composable () -> Unit = { MockIconImage(MockIcon.PROFILE, Navy, size = 20.dp) }

    val heartDaysIcon20: @Composable () -> Unit = { MockIconImage(MockIcon.HEART_DAYS, Navy, size = 20.dp) }

    val heartDaysIcon20Second: @Composable () -> Unit = { MockIconImage(MockIcon.HEART_DAYS, Navy, size = 20.dp) }

    val lockIcon20: @Composable () -> Unit = { MockIconImage(MockIcon.LOCK, Navy, size = 20.dp) }

    val weIcon20Second: @Composable () -> Unit = { MockIconImage(MockIcon.WE, Navy, size = 20.dp) }

    val lockIcon20Second: @Composable () -> Unit = { MockIconImage(MockIcon.LOCK, Navy, size = 20.dp) }

    val bellIcon20: @Composable () -> Unit = { MockIconImage(MockIcon.BELL, Navy, size = 20.dp) }

    val logoRings22: @Composable () -> Unit = { LogoRings(false, size = 22.dp) }

    /**
     * Unlike the Navy icons, this one takes its tint from MaterialTheme.colorScheme.error, which
     * is read each time the lambda composes, so it follows the active theme.
     */
    val shieldIconError20: @Composable () -> Unit = { MockIconImage(MockIcon.SHIELD, MaterialTheme.colorScheme.error, size = 20.dp) }

    val profileIcon20Fourth: @Composable () -> Unit = { MockIconImage(MockIcon.PROFILE, Navy, size = 20.dp) }

    val closeIcon20: @Composable () -> Unit = { MockIconImage(MockIcon.CLOSE, Navy, size = 20.dp) }

    /**
     * "Закрыть" text button content.
     */
    val closeTextButtonContent: @Composable RowScope.() -> Unit = { Text("Закрыть") }

    /**
     * Passes no style arguments, so Material3 Text falls back to LocalTextStyle and the current
     * content color of wherever it is placed.
     */
    val nameQuestionText: @Composable () -> Unit = { Text("Как вас называть?") }

    val nameText: @Composable () -> Unit = { Text("Имя") }

    val leaveAccountText: @Composable () -> Unit = { Text("Выйти из аккаунта на этом телефоне?") }

    val pairSavedText: @Composable () -> Unit = { Text("Пара и ответы сохранятся. Войти снова можно по коду из письма.") }

    /**
     * "Быстрый выход" button content (exit icon + spacer + text).
     */
    val exitButtonContent: @Composable RowScope.() -> Unit = { ExitIcon(MaterialTheme.colorScheme.onError); Spacer(Modifier.width(8.dp)); Text("Быстрый выход", fontSize = 16.sp, fontWeight = FontWeight.Bold) }

    /**
     * Like the other text entries, the string is fixed, so changing the label means editing it
     * here.
     */
    val myPairsText: @Composable () -> Unit = { Text("Мои пары") }
}
