package ru.ixnorix.pair.app.ui

// Тип содержимого по умолчанию для списка дел: для любого элемента — null.
object CasePickerNoKey : (Any?) -> Nothing? { override fun invoke(item: Any?): Nothing? = null }
