package ru.ixnorix.pair.app.ui

import androidx.compose.runtime.Composable

// Одна карта стопки.
class StackCard(
    val key: String,
    val art: Int,
    val label: String,
    val tint: Tint,
    val title: String,
    val action: String? = null,
    val onAction: (() -> Unit)? = null,
    val link: String? = null,
    val onLink: (() -> Unit)? = null,
    val status: (@Composable () -> Unit)? = null,
    /** Дефолт — ART_FOCUS[art], а без записи там 0.5. */
    val focus: Float = ART_FOCUS[art] ?: 0.5f,
)
