/*
 * Pure hangman rules: clean normalises a word, and misses, won and lost recompute the outcome from
 * the word and the set of guessed letters on every call, so no game state is kept here. random
 * draws a topic word that is already cleaned.
 */
package ru.ixnorix.pair.app.ui

/**
 * Ё is absent from ALPHABET, so clean turns ВЛЮБЛЁННОСТЬ into ВЛЮБЛЕННОСТЬ before guessing.
 */
object HangmanRules {
    // Логика виселицы: алфавит, число жизней и темы слов. Слова записаны прописными.
    val ALPHABET: List<Char> = "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ".toList()

    /**
     * lost compares misses against this value, so the seventh wrong letter ends the game.
     */
    const val LIVES = 7

    /**
     * linkedMapOf keeps the topics in insertion order, so iterating TOPICS lists them as written.
     */
    val TOPICS: Map<String, List<String>> = linkedMapOf(
        "Про нас" to listOf("ОБЪЯТИЕ", "НЕЖНОСТЬ", "СВИДАНИЕ", "ПОЦЕЛУЙ",
            "КОМПЛИМЕНТ", "ДОВЕРИЕ", "ГОДОВЩИНА", "ЗАБОТА", "ВЛЮБЛЁННОСТЬ",
            "ПРИЗНАНИЕ", "УЛЫБКА", "ПОДАРОК"),
        "Дом" to listOf("ПЛЕД", "ПОДУШКА", "КАМИН", "ЗАНАВЕСКИ", "КОВРИК",
            "ЧАЙНИК", "ДИВАН", "ГИРЛЯНДА", "ТАПОЧКИ", "КРУЖКА", "БАЛКОН", "СВЕЧА"),
        "Путешествия" to listOf("ЧЕМОДАН", "ПАЛАТКА", "КОМПАС", "ЭКСКУРСИЯ",
            "ПОБЕРЕЖЬЕ", "ВОКЗАЛ", "АЭРОПОРТ", "МАРШРУТ", "ОТКРЫТКА",
            "ПАСПОРТ", "ГОРИЗОНТ", "КАРТА"),
        "Еда" to listOf("БЛИНЧИКИ", "КАКАО", "ПИЦЦА", "ТИРАМИСУ", "ОМЛЕТ",
            "ВАРЕНЬЕ", "ПЕЧЕНЬЕ", "ГЛИНТВЕЙН", "МАНДАРИН", "ШОКОЛАД",
            "ПИРОГ", "КРУАССАН"),
    )

    /** Слово для угадывания: верхний регистр, ё к е, только буквы алфавита */
    fun clean(word: String): String =
        word.uppercase().replace('Ё', 'Е').filter { it in ALPHABET }

    /** Сколько угаданных букв нет в слове */
    fun misses(word: String, guessed: Set<Char>): Int =
        if (guessed.isEmpty()) 0 else guessed.count { it !in clean(word) }

    /** Все буквы слова угаданы */
    fun won(word: String, guessed: Set<Char>): Boolean =
        clean(word).all(guessed::contains)

    /** Жизни кончились: промахов не меньше LIVES */
    fun lost(word: String, guessed: Set<Char>): Boolean = misses(word, guessed) >= LIVES

    /** Случайное слово из темы, очищенное через [clean] */
    fun random(topic: String, rnd: kotlin.random.Random = kotlin.random.Random.Default): String =
        TOPICS.getValue(topic).random(rnd).let(::clean)
}
