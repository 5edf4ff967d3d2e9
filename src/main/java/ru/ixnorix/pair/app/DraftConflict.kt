package ru.ixnorix.pair.app

import ru.ixnorix.pair.app.net.DetailedDraft

/** Локальная версия черновика против версии сервера. */
data class DraftConflict(val local: DetailedDraft, val server: DetailedDraft)
