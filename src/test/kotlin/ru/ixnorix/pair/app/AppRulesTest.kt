/*
 * Checks the rule objects behind reminders, widgets and the test's drafts by calling them directly
 * on plain values, with no activity, looper or server involved. Each test builds settings or state
 * with copy for its variants and compares returned values, so a failing assertion points at one
 * rule and one input.
 */
package ru.ixnorix.pair.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.ixnorix.pair.app.net.DetailedDraft

/** The rules the reminders, widgets and the test's drafts rest on. */
class AppRulesTest {
    /**
     * Calendar for a fixed day from DateRules, so milestone results do not depend on today's date.
     */
    private fun day(y: Int, m: Int, d: Int) = DateRules.calendarOf(y, m, d)

    @Test
    fun quietHoursWrapMidnightAndMoveTheDailySlotToTheirEnd() {
        // Times are minutes from midnight. Quiet hours from 22:00 to 07:00 wrap past midnight, so
        // 23:00 and 03:00 are quiet, while 07:00, their end, is not.
        val s = ReminderSettings(dailyAt = 20 * 60, quietFrom = 22 * 60, quietTo = 7 * 60)
        assertTrue(ReminderRules.quiet(23 * 60, s))
        assertTrue(ReminderRules.quiet(3 * 60, s))
        assertFalse(ReminderRules.quiet(7 * 60, s))
        // A range that does not wrap, 01:00 to 05:00: 02:00 is inside it and 05:00, the end, is
        // outside.
        assertTrue(ReminderRules.quiet(2 * 60, ReminderSettings(quietFrom = 60, quietTo = 300)))
        assertFalse(ReminderRules.quiet(5 * 60, ReminderSettings(quietFrom = 60, quietTo = 300)))
        // 20:00 from 10:00; a daily time inside the quiet hours waits for their end (07:00 from 08:00).
        assertEquals(600, ReminderRules.minutesToDaily(10 * 60, s))
        assertEquals(23 * 60, ReminderRules.minutesToDaily(8 * 60, s.copy(dailyAt = 23 * 60)))
    }

    @Test
    fun draftOfTheCurrentVersionWithTheHigherRevisionWins() {
        val v = "pair_detailed_70_two_axes_v6"
        val local = DetailedDraft(version = v, revision = 3)
        // Equal revisions keep the local draft, and a higher server revision wins. A server draft
        // of another version loses whatever its revision. An old local draft with no server draft
        // gives null.
        assertEquals(local, V6Rules.chooseDraft(local, DetailedDraft(version = v, revision = 3), v))
        assertEquals(4, V6Rules.chooseDraft(local, DetailedDraft(version = v, revision = 4), v)?.revision)
        assertEquals(local, V6Rules.chooseDraft(local, DetailedDraft(version = "old", revision = 9), v))
        assertNull(V6Rules.chooseDraft(DetailedDraft(version = "old"), null, v))
    }

    @Test
    fun widgetShowsPersonalThenNewDayThenWhoseTurn() {
        val s = WidgetState(day = "2025-03-10", meAnswered = true, partnerAnswered = false)
        // On the same day, me answered and the partner not gives WAITING, both answered gives
        // OPEN, and me not answered gives NEW. Another day gives NEW_DAY, and personal mode comes
        // before all of these.
        assertEquals(QuestionWidget.WAITING, WidgetRules.question(s, "2025-03-10"))
        assertEquals(QuestionWidget.OPEN, WidgetRules.question(s.copy(partnerAnswered = true), "2025-03-10"))
        assertEquals(QuestionWidget.NEW, WidgetRules.question(s.copy(meAnswered = false), "2025-03-10"))
        assertEquals(QuestionWidget.NEW_DAY, WidgetRules.question(s, "2025-03-11"))
        assertEquals(QuestionWidget.PERSONAL, WidgetRules.question(s.copy(personal = true), "2025-03-11"))
    }

    @Test
    fun nextMilestoneIsTheNearerOfAnniversaryAndDayCount() {
        val s = WidgetState(startYear = 2024, startMonth = 3, startDay = 12)
        // From 12 March 2024 to 10 March 2025 is 363 days. The first anniversary, two days off, is
        // nearer than day 500, which is 137 days off.
        assertEquals(363, WidgetRules.daysTogether(s, day(2025, 3, 10)))
        assertEquals("1 год через 2 дня", WidgetRules.nextMilestone(s, day(2025, 3, 10)))
        assertEquals("сегодня 1 год", WidgetRules.nextMilestone(s, day(2025, 3, 12)))
        // 24 July 2025 is 499 days after the start: 365 to the anniversary plus 134 more. Day 500
        // is one day off and nearer than the next anniversary.
        assertEquals("500 дней через 1 день", WidgetRules.nextMilestone(s, day(2025, 7, 24)))
        // Without a start day there is no milestone.
        assertNull(WidgetRules.nextMilestone(s.copy(startDay = null), day(2025, 3, 10)))
        // A 29 February start has its anniversary on the 28th in other years.
        val leap = WidgetState(startYear = 2020, startMonth = 2, startDay = 29)
        assertEquals("3 года через 1 день", WidgetRules.nextMilestone(leap, day(2023, 2, 27)))
    }

    @Test
    fun milestoneWayClampsShortMonthsFromTheStart() {
        val start = ru.ixnorix.pair.app.net.PairDate("s", "start", "", 31, 1, 2024)
        // The start is 31 January. February 2024 has no 31st, so the next monthly date is 29
        // February. From 20 February that is 9 days away, 20 days after the start.
        val way = PairMilestones.way(start, day(2024, 2, 20))!!
        assertEquals(20, way.daysTogether)
        assertEquals(29, way.next.day)
        assertEquals(2, way.next.month)
        assertEquals(9, way.daysLeft)
        // On 1 March the clamped February date has passed, so the next one falls in March.
        assertEquals(3, PairMilestones.way(start, day(2024, 3, 1))!!.next.month)
        // A start after the given day yields no way at all.
        assertNull(PairMilestones.way(start.copy(year = 2030), day(2024, 3, 1)))
    }
}
