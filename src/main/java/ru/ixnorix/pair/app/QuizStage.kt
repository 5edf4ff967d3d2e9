package ru.ixnorix.pair.app

/** Этап раунда квиза. */
enum class QuizStage { LOADING, ERROR, QUESTION, WAITING, RESULT }
