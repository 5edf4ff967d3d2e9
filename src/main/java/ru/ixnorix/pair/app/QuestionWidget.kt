package ru.ixnorix.pair.app

/** Состояние вопроса на виджете. */
enum class QuestionWidget { NEW, WAITING, OPEN, NEW_DAY, PERSONAL }
