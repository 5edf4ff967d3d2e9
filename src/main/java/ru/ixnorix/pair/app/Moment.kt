package ru.ixnorix.pair.app

import kotlinx.serialization.Serializable

// «Моменты» пары: событие, привязанное к раскрытому дню архива.
@Serializable
data class Moment(
    val id: String,        // например "together-<число>"
    val day: String,       // день архива
    val title: String,     // заголовок
    val cover: String,     // ключ обложки
)
