/*
 * Unit checks of two pure questionnaire rules, the jittered poll delay and the JSON-to-report
 * mapping, run under Robolectric without any activity.
 */
package ru.ixnorix.pair

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The questionnaire's own rules: poll back-off bounds and the report mapping. Under Robolectric:
 * kotlin.random looks for android.os.Build, which only Robolectric can initialise.
 */
@RunWith(RobolectricTestRunner::class)
class PairRulesTest {
    /**
     * The cast throws if the text is not a JSON object.
     */
    private fun json(text: String) = Json.parseToJsonElement(text) as JsonObject

    @Test
    fun pollDelayAddsUpToAFifthAndStaysUnderTheCap() {
        // Repeated 200 times because the delay is random: one draw could miss a bound that another
        // draw would break.
        repeat(200) {
            // For 15000 ms a fifth is 3000, and the range stops at 17999, so the extra time must
            // stay below a full fifth.
            assertTrue(jitteredPollDelay(15_000L) in 15_000L..17_999L)
            // For 55000 ms a fifth would allow up to 66000, but the range ends at 60000, so the
            // result has to be held to a cap.
            assertTrue(jitteredPollDelay(55_000L) in 55_000L..60_000L)
            // For 5 ms a fifth is 1, and the result must stay exactly 5, so no extra is added when
            // the fifth is this small.
            assertEquals(5L, jitteredPollDelay(5L))
        }
    }

    @Test
    fun reportMappingPicksLayoutAndFormatsMetrics() {
        // No "type" field gives the individual layout. Numeric 4.0 prints as "4" and string "4.56"
        // as "4.6". attention_ok false adds an "attention" card, and the null note is dropped,
        // leaving only note-0.
        val individual = json(
            """{"position":{"label":"Ведущий","value":4.0},"desired_partner":{"value":"4.56"},
               "attention_ok":false,"notes":["n1",null]}""",
        ).toReportUi(expiresAt = "2026-08-01")
        assertEquals("Ваш базовый паттерн: Ведущий.", individual.summary)
        assertEquals(listOf("profile", "signals", "attention-notes"), individual.sections.map { it.id })
        assertEquals("4", individual.sections[0].cards[0].metrics.single().value)
        assertEquals("4.6", individual.sections[0].cards[1].metrics.single().value)
        assertEquals(listOf("attention", "note-0"), individual.sections[2].cards.map { it.id })
        // The label is expiresAt as given, with " UTC." after it.
        assertEquals("Автоудаление — не позднее 2026-08-01 UTC.", individual.dataActions.autoDeleteLabel)

        // "couple" picks the pair layout. fit_a_gets 72.6 is rounded to "73%". Partner "b" is a
        // number rather than an object and gets no card, so only partner-a appears next to
        // vertical. The domain card takes its key as its title.
        val couple = json(
            """{"type":"couple","vertical":{"fit_a_gets":72.6},"partners":{"a":{"name":"A"},"b":1},
               "domains":{"money":{"status":"tension"}},"red_flags":["f"]}""",
        ).toReportUi(expiresAt = null)
        assertEquals("Карта вашей пары", couple.title)
        assertEquals(listOf("couple", "domains", "conversation"), couple.sections.map { it.id })
        assertEquals("73%", couple.sections[0].cards[0].metrics.single().value)
        assertEquals(listOf("vertical", "partner-a"), couple.sections[0].cards.map { it.id })
        assertEquals("money", couple.sections[1].cards.single().title)
    }
}
