package ru.ixnorix.pair.app.ui

import androidx.compose.ui.graphics.ImageBitmap

/** Продолжение картинки карточки вниз: полоска нижнего края и светлый ли он. */
internal class Continuation(val strip: ImageBitmap, val light: Boolean)
