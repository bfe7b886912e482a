/*
 * Formats millisecond timestamps in a fixed GMT+8 zone. It also stores activation timestamps, in
 * seconds, through PayloadBuilder, optionally cut to the start of the day.
 */
package com.b.e;

import android.content.Context;

import com.milevio.upload.PayloadBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    public static String formatTime(long stamp, String str) {
        SimpleDateFormat format = new SimpleDateFormat(str, Locale.SIMPLIFIED_CHINESE);
        // The zone is set explicitly so that the output does not depend on the device zone.
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(stamp));
    }

    public static void saveActivateDay(Context context, long currentTime) {
        try {
            // Truncates to midnight by formatting to yyyy-MM-dd and parsing back, in the device's
            // default zone. Input and result are seconds, hence the *1000 and /1000.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            //get a format   Time
            String date = simpleDateFormat.format(new Date(currentTime * 1000));
            Date myDate = simpleDateFormat.parse(date);
            //change String to date,then got format Time _ current Day's 00:00
            currentTime = myDate.getTime() / 1000;
            PayloadBuilder.setNewAddTimestamp(context, currentTime);
        } catch (ParseException e) {
            e.printStackTrace();
            // currentTime is reassigned only after a successful parse, so a failure stores the
            // untruncated value.
            PayloadBuilder.setNewAddTimestamp(context, currentTime);
        }
    }

    public static void saveNewActivateTime(Context context, long currentTime, int type) {
        try {
            // With type 1 in a UTC zone, 90061 s (one day, 1 h 1 min 1 s) becomes "1970-01-02" and
            // then 86400. Any other type stores currentTime unchanged.
            long result = currentTime;
            // type 为 1 时取当天 00:00 的时间戳
            if (type == 1) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                //get a format   Time
                String date = simpleDateFormat.format(new Date(currentTime * 1000));
                Date myDate = simpleDateFormat.parse(date);
                //change String to date,then got format Time _ current Day's 00:00
                result = myDate.getTime() / 1000;
            }
            PayloadBuilder.setNewActivateTimestamp(context, result);
            TjLog.debug("TJStatistics","formatAppNewActivateTimeStamp=="+result);
        } catch (ParseException e) {
            PayloadBuilder.setNewActivateTimestamp(context, currentTime);
        }
    }
}
