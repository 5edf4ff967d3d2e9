package ru.ixnorix.pair.app

/** Состояние сохранения: ожидание, сохранение, сохранено, офлайн. */
enum class SaveState { IDLE, SAVING, SAVED, OFFLINE }
