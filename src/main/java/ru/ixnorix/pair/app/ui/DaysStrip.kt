package ru.ixnorix.pair.app.ui

/** Что показывает полоса дней на «Сегодня»: вехи пары или отметки недели. */
enum class DaysStrip { MILESTONES, WEEK }
