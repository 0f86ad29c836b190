/*
 * Adds a day, a week or a month to an epoch-millisecond time using Calendar in the default time
 * zone.
 */
package com.neusoft.widgetmanager.common.util;

import java.util.Calendar;

/**
 * <p>Title: 日期工具类</p>
 * <p>Description: times are epoch milliseconds</p>
 */
public class DateUtil
{
    public static long getCurrentTime()
    {
        return System.currentTimeMillis();
    }

    /** the time one day after last */
    public static long getTimeOfDay(long last)
    {
        return add(last, Calendar.DAY_OF_MONTH, 1);
    }

    /** the time one week after last */
    public static long getTimeOfWeek(long last)
    {
        return add(last, Calendar.DAY_OF_MONTH, 7);
    }

    /** the time one month after last */
    public static long getTimeOfMonth(long last)
    {
        return add(last, Calendar.MONTH, 1);
    }

    private static long add(long last, int field, int amount)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(last);
        // Calendar keeps the local clock time and clamps the day: adding one month to the 31st of
        // January gives the last day of February.
        calendar.add(field, amount);
        return calendar.getTimeInMillis();
    }
}
