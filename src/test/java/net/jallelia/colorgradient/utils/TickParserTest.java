/*
 * Checks TickParser's three formats on tick counts at 20 ticks a second, where a month is 30 days
 * and a year is 12 months, so 360 days.
 */
package net.jallelia.colorgradient.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TickParserTest
{

    /**
     * 1,728,000 ticks in a day, which fits in int before widening to long.
     */
    private static final long DAY = 24 * 60 * 60 * 20;

    @Test
    void formatsUseThirtyDayMonthsAndTwelveMonthYears()
    {
        assertEquals("0y 0M 1w 0d 0h 0m 0s", TickParser.fullFormat(7 * DAY));
        // shortFormat shows the largest non-zero field and the one after it, zero or not.
        assertEquals("1w 0d", TickParser.shortFormat(7 * DAY));
        assertEquals("1w 1d", TickParser.shortFormat(8 * DAY));
        assertEquals("0y 1M 1w 3d 0h 0m 0s", TickParser.fullFormat(40 * DAY));
        // roundFormat drops zero fields and ends with a space.
        assertEquals("1M 1w 3d ", TickParser.roundFormat(40 * DAY));
        assertEquals("1y 0M 0w 5d 0h 0m 0s", TickParser.fullFormat(365 * DAY));
        // 900,000,000 ticks are 45,000,000 s, about 520.83 days: 360 make 1y, 150 make 5M, 10 make
        // 1w 3d, and the 0.83 day left is 20h.
        assertEquals("1y 5M 1w 3d 20h 0m 0s", TickParser.fullFormat(900000000));
        assertEquals("1y 5M", TickParser.shortFormat(900000000));
    }

}
