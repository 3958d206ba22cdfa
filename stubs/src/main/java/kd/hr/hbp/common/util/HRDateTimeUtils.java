// Stand-in for the HR base layer: date helpers.
package kd.hr.hbp.common.util;

import java.util.Calendar;
import java.util.Date;

public class HRDateTimeUtils {
    public static int getYear(Date date) {
        return field(date, Calendar.YEAR);
    }

    /** 1-based month. */
    public static int getMonth(Date date) {
        return field(date, Calendar.MONTH) + 1;
    }

    public static Date getNowDate() {
        return new Date();
    }

    private static int field(Date date, int field) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(field);
    }
}
