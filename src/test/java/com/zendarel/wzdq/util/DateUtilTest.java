package com.zendarel.wzdq.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The day groups of the history list: today, yesterday, this year, older. */
public class DateUtilTest {
    @Test
    public void browseDatesFallIntoTheirDay() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String now = format.format(new Date());
        String yesterday = format.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        assertTrue(DateUtilKt.isToday(now));
        assertFalse(DateUtilKt.isYesterday(now));
        assertTrue(DateUtilKt.isYesterday(yesterday));
        assertTrue(DateUtilKt.isCurrentYear(now));
        assertFalse(DateUtilKt.isCurrentYear("2001-05-06 10:00:00"));
        assertEquals("2001-05-06", DateUtilKt.dateFormat("2001-05-06 10:00:00", "yyyy-MM-dd"));
    }
}
