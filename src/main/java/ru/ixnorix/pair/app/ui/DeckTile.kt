package ru.ixnorix.pair.app.ui

// Плитка колоды: ключ, обложка, название, число карт, уровень и признак бесплатности.
data class DeckTile(
    val key: String, val cover: Int, val title: String,
    val cards: Int, val level: String, val free: Boolean,
)
