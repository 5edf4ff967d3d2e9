/*
 * Holds three ready-made reminder texts and one helper that sends a chosen text, with the app link
 * appended, through a plain-text ACTION_SEND intent inside a system chooser.
 */
package ru.ixnorix.pair.app.ui

import android.content.Context
import android.content.Intent

/**
 * Pre-filled messages that let one partner nudge the other through the
 * system share sheet. We pre-fill the text; we never send anything ourselves.
 */
internal object PartnerNudge {
    const val BUY_MAP =
        "Для Карты пары нужен разбор для двоих - он откроет тест нам обоим. " +
        "Открой его в «Паре», когда будет минутка: платит один из нас."
    const val TEST =
        "Мой тест в «Паре» готов. Пройди свой, когда будет время, - тогда откроется Карта пары."
    const val DAILY =
        "Мой ответ на сегодняшний вопрос уже в «Паре». Ответь, когда будет минутка, - " +
        "и мы увидим ответы друг друга."

    /** Opens the system share sheet pre-filled with [text] and the app link.
     *  Any failure to start the chooser is swallowed. */
    fun share(context: Context, text: String) {
        // The text and link are joined with one space into EXTRA_TEXT; nothing is sent until the
        // user picks a target.
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "$text https://app.couples.example/app")
        // runCatching discards any exception from startActivity, so a missing share target fails
        // silently with no feedback to the user.
        runCatching {
            context.startActivity(
                Intent.createChooser(intent, "Напомнить партнёру")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
