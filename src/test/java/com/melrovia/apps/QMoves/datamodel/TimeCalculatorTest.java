package com.melrovia.apps.QMoves.datamodel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The minutes every arrival row shows rest on these rules of the timetable reader. */
public class TimeCalculatorTest {

    @Test
    public void nextDepartureSkipsPastTimesReadsHoursPastMidnightAndFlagsBadEntries() {
        // 0:00 today has always passed; 47:59 is tomorrow 23:59, so it is the next departure.
        int seconds = TimeCalculator.GetSecondsToNextLine(new String[] {"0:00", "47:59"});
        assertTrue(seconds > 0 && seconds <= 48 * 3600);
        assertEquals(-1, TimeCalculator.GetSecondsToNextLine(new String[] {"0:00"}));
        // an entry that can't be read gives no information (-1, shown as "-"), not a departure now (0)
        assertEquals(-1, TimeCalculator.GetSecondsToNextLine(new String[] {" 47:59"}));
        assertEquals(-1, TimeCalculator.GetSecondsToNextLine(new String[] {"4759"}));
    }

    @Test
    public void minutesAreShownFromZeroTo99AndOtherwiseAsADash() {
        assertEquals("0", TimeCalculator.getLineTimeMinutesToFriendlyString(null, 0));
        assertEquals("99", TimeCalculator.getLineTimeMinutesToFriendlyString(null, 99));
        assertEquals("-", TimeCalculator.getLineTimeMinutesToFriendlyString(null, 100));
        assertEquals("-", TimeCalculator.getLineTimeMinutesToFriendlyString(null, -1));
    }
}
