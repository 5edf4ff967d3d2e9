package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.DeckCatalog
import ru.ixnorix.pair.app.net.DeckContent
import ru.ixnorix.pair.app.net.FavoriteCard

/** Колоды: каталог, открытая колода с местом в ней и избранные карточки. */
data class DecksUi(
    val catalog: DeckCatalog? = null,
    val deck: DeckContent? = null,
    val index: Int = 0,
    val loading: Boolean = false,
    val error: String? = null,
    val favorites: List<FavoriteCard> = emptyList(),
)
