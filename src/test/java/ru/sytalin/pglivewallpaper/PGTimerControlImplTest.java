/*
 * Tests that each of the four timers in PGTimerControlImpl keeps its own start time. A timer is
 * due only when the current time exceeds its start plus the given period.
 */
package ru.sytalin.pglivewallpaper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PGTimerControlImplTest {

    @Test
    public void eachTimerIsDueOnlyWhenMoreThanItsTimeHasPassedSinceItsOwnStart() {
        PGTimerControlImpl timers = new PGTimerControlImpl(1000L);
        // All four timers start at 1000. At 1500 exactly 500 have passed, not more, so none is
        // due. At 1501 all are.
        assertEquals("false false false false", statuses(timers, 1500L));
        assertEquals("true true true true", statuses(timers, 1501L));

        timers.setBGChangeTimer(1100L);
        timers.setAdsShowTimer(1200L);
        timers.setAdsHideTimer(1300L);
        timers.setServerConnectTimer(1400L);
        // With starts of 1100, 1200, 1300 and 1400 and a period of 500, the timers are due after
        // 1600, 1700, 1800 and 1900 respectively. So at 1801 only the last one is not yet due.
        assertEquals("true false false false", statuses(timers, 1601L));
        assertEquals("true true true false", statuses(timers, 1801L));
        assertEquals("true true true true", statuses(timers, 1901L));
    }

    private static String statuses(PGTimerControlImpl timers, long now) {
        return timers.getBGChangeStatus(now, 500L) + " " + timers.getAdsShowStatus(now, 500L) + " "
                + timers.getAdsHideStatus(now, 500L) + " " + timers.getServerConnectStatus(now, 500L);
    }
}
