package ru.ixnorix.pair.app

/** Фото пары: моё и партнёра, в байтах. */
data class PairPhotos(
    val me: ByteArray? = null,
    val partner: ByteArray? = null,
)
