package ru.ixnorix.pair.app.ui

/** Полоска дней на «Сегодня»: отметки пары или неделя вопросов. */
enum class DaysStrip { MILESTONES, WEEK }
