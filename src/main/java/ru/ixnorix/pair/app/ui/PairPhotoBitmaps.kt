package ru.ixnorix.pair.app.ui

import androidx.compose.ui.graphics.ImageBitmap

/** Both sides' avatars, already decoded. [me] is mine; [partner] is the partner's. */
data class PairPhotoBitmaps(
    val me: ImageBitmap? = null,
    val partner: ImageBitmap? = null,
)
