/*
 * Stores one JSON-encoded list of Moment per pairId in SharedPreferences. add reads the current
 * list, merges the fresh items through MomentRules.merge and writes the merged result back.
 */
package ru.ixnorix.pair.app

import android.content.SharedPreferences
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** App-level snapshot store for the Moments screen (see MomentRules). */
class MomentStore(private val prefs: SharedPreferences) {
    private val json = Json { ignoreUnknownKeys = true }
    private fun key(pairId: String) = "moments_$pairId"

    /** Read the stored list; [] when nothing stored, the JSON is bad, or it can't be read back. */
    fun read(pairId: String): List<Moment> =
        runCatching { prefs.getString(key(pairId), null)?.let { json.decodeFromString(ListSerializer(Moment.serializer()), it) } }
            .getOrNull() ?: emptyList()

    /** Merge [fresh] into the store via MomentRules and persist; returns the merged list. */
    fun add(pairId: String, fresh: List<Moment>): List<Moment> {
        val merged = MomentRules.merge(read(pairId), fresh)
        // apply() writes to disk asynchronously, but the in-memory SharedPreferences change at
        // once, so a read right after add sees the merged list.
        prefs.edit().putString(key(pairId), json.encodeToString(ListSerializer(Moment.serializer()), merged)).apply()
        return merged
    }
}
