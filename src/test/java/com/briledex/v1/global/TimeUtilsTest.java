/*
 * Pins the relative time labels and clock-style durations TimeUtils produces, using a fixed now so
 * results do not depend on the clock.
 */
package com.briledex.v1.global;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class TimeUtilsTest {

    private static final long MINUTE = 60 * 1000L;

    @Test
    public void publishTimesReadAsTimeAgo() {
        long now = 1_700_000_000_000L;
        assertEquals("刚刚", TimeUtils.formatTime(now, now - 59 * 1000L));
        assertEquals("5分钟前", TimeUtils.formatTime(now, now - 5 * MINUTE));
        // 23 h 59 min is still under a day, so whole hours are counted: 23, not 24.
        assertEquals("23小时前", TimeUtils.formatTime(now, now - 23 * 60 * MINUTE - 59 * MINUTE));
        assertEquals("7天前", TimeUtils.formatTime(now, now - 7 * 24 * 60 * MINUTE));
        long old = now - 8 * 24 * 60 * MINUTE;
        // Eight days back falls past the day labels and is printed as a date in the default time
        // zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(old)), TimeUtils.formatTime(now, old));
    }

    @Test
    public void playPositionsReadAsClockTime() {
        // 59999 ms shows 0:59, so partial seconds are dropped; from one hour on, an hours field is
        // added.
        assertEquals("0:59", TimeUtils.formatDuration(59_999));
        assertEquals("1:05", TimeUtils.formatDuration(65_000));
        assertEquals("1:00:00", TimeUtils.formatDuration(3_600_000));
    }
}
