package ru.ixnorix.pair.app.ui

/** One tile to render in the mosaic. */
internal class MosaicItem(
    val tall: Boolean,
    val section: TileSection,
    val title: String,
    val sub: String?,
    val art: Int?,
    val locked: Boolean = false,
    val onClick: () -> Unit,
)
