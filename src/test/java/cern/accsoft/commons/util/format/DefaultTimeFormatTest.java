/*
 * Tests DefaultTimeFormat, which splits an amount of time into days down to nanoseconds and joins
 * the parts with ", ". Zero parts are skipped unless that is turned off, a zero total gives
 * NO_TIME, and each unit's format and the separator can be set.
 */
package cern.accsoft.commons.util.format;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * An amount of time as text.
 */
public class DefaultTimeFormatTest {

    @Test
    public void formatsMillisecondsAsHoursMinutesSeconds() {
        TimeFormat format = new DefaultTimeFormat();
        // 3723000 ms is 3600000 + 120000 + 3000, so 1 hour, 2 minutes and 3 seconds.
        assertEquals("1 hrs, 2 min, 3 sec", format.format(3723000L, TimeUnit.MILLISECONDS));
    }

    @Test
    public void zeroValuesBetweenPartsAreSkippedOnlyWhenSet() {
        DefaultTimeFormat format = new DefaultTimeFormat();
        assertEquals("1 hrs, 3 sec", format.format(3603000L, TimeUnit.MILLISECONDS));
        format.setSkipZeroValues(false);
        // Once skipping is off, the zero minutes between hours and seconds appear.
        assertEquals("1 hrs, 0 min, 3 sec", format.format(3603000L, TimeUnit.MILLISECONDS));
        assertEquals(DefaultTimeFormat.NO_TIME, format.format(0L, TimeUnit.SECONDS));
    }

    @Test
    public void nanosecondsCarryUpToDays() {
        // 90061001001001 ns holds one of each unit from days down to nanoseconds.
        assertEquals("1 days, 1 hrs, 1 min, 1 sec, 1 ms, 1 mcs, 1 ns",
                new DefaultTimeFormat().format(90061001001001L, TimeUnit.NANOSECONDS));
    }

    @Test
    public void unitFormatsAndSeparatorCanBeChanged() {
        DefaultTimeFormat format = new DefaultTimeFormat();
        // The "$$" in a unit format is replaced by the number: 125 s is 2 min and 5 s, giving "2m
        // 5s".
        format.setMinFormat("$$m");
        format.setSecFormat("$$s");
        format.setSeparator(" ");
        assertEquals("2m 5s", format.format(125L, TimeUnit.SECONDS));
    }
}
