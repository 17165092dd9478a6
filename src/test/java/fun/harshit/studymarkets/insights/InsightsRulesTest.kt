package `fun`.harshit.studymarkets.insights

import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDate

/** The rules the Month strip and the Events day cut rest on. */
class InsightsRulesTest {
    @Test
    fun regimeRunsAreCutWhereTheRegimeChanges() {
        val days = listOf("Risk-on", "Risk-on", "Mixed", "Risk-on").mapIndexed { i, r -> RegimeDay("2026-11-0${i + 2}", r) }
        val segs = MonthMath.segments(days)
        assertEquals(listOf(0 to 2, 2 to 1, 3 to 1), segs.map { it.start to it.days })
        assertEquals("2026-11-03", segs[0].to)
        assertEquals("Risk-on, Mon 2 Nov to Tue 3 Nov, 2 days", MonthMath.segmentLabel(segs[0]))
        assertEquals("Mixed, Wed 4 Nov, 1 day", MonthMath.segmentLabel(segs[1]))
        assertEquals(emptyList<MonthMath.Seg>(), MonthMath.segments(emptyList()))
    }

    @Test
    fun todayKeepsTheEventsOfTheIstDay() {
        fun event(id: String, ms: Long?, date: String?) =
            EventItem(id, date, ms, null, null, id, 2, null, null, null, null, null, null, null, false)
        // 23:00 UTC on the 10th is already the 11th in IST; the date stands in when there is no time.
        val list = EventList(listOf(event("a", 1_796_943_600_000, null), event("b", null, "2026-12-11"), event("c", null, "2026-12-10"), event("d", null, null)), Meta(null, null, null, emptyList()))
        assertEquals(listOf("a", "b"), todayOnly(list, LocalDate.parse("2026-12-11"))!!.events.map { it.id })
    }
}
