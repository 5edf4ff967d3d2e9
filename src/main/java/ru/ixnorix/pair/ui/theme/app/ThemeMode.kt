package ru.ixnorix.pair.ui.theme.app

/** Тема приложения: как в системе, всегда светлая («рассвет») или всегда тёмная («сумерки»). */
enum class ThemeMode { SYSTEM, DAWN, DUSK }
