/*
 * One value per overlay the app can show, with NONE meaning that no overlay is open; the constants
 * carry no data, only their names and order.
 */
package ru.ixnorix.pair.app

enum class Overlay {
    NONE, QUESTION, ARCHIVE, THINK, INVITE, CATALOG, DECK, ONE_PHONE, PAYWALL, TEST, MAP,
    SHADE, SAFETY_B1, NOTIFICATIONS, TALK, GAME, QUIZ,
    DATES, DATE_CARD, DATE_INVITE, DATE_RECEIVED, DATE_CONFIRMED, PAIR_DATES,
    PHOTO, LIBRARY, ARTICLE, WEEK,
    TENDER_DICE,
    TIC_TAC_TOE, HANGMAN, CHECKERS,
    DURAK, ERUDIT, BATTLESHIP, TRUTH, MINES, DETECTIVE,
}
