/*
 * Stores the chosen MinesSkin by its enum name in private shared preferences.
 */
package ru.ixnorix.pair.app.ui

import android.content.Context

object MinesLook {
    private const val PREFS = "pair_games"
    private const val KEY = "mines_skin"

    fun read(context: Context): MinesSkin {
        val raw = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY, null)
        // A missing or unknown stored name makes valueOf throw, so PEBBLE is returned instead.
        return runCatching { MinesSkin.valueOf(raw ?: "") }.getOrDefault(MinesSkin.PEBBLE)
    }

    fun write(context: Context, skin: MinesSkin) {
        // Uses apply, so the change is saved asynchronously.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY, skin.name).apply()
    }
}
