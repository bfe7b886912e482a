/*
 * Tells whether two dates fall on the same calendar day by comparing year, month and day of month
 * in the default time zone, so the time of day is ignored.
 */
package com.solravia.app.market.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static boolean isSameDay(Date date1, Date date2) {
        // The locale only sets week rules, which the compared fields do not use.
        Calendar calendar1 = Calendar.getInstance(Locale.CHINA);
        calendar1.setTime(date1);

        Calendar calendar2 = Calendar.getInstance(Locale.CHINA);
        calendar2.setTime(date2);

        // 判断日期是否相同
        return (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH));
    }
}
