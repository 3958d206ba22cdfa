/*
 * Truncates a date to the start of its year using a default-zone Calendar.
 */
package kd.hr.haos.common.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 组织日期工具
 */
public class OrgDateTimeUtil {

    /** 该日期所在年度的 1 月 1 日 00:00 */
    public static Date getFirstDateOfYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        // clear zeroes the hour, minute, second and millisecond, so none of them carry over from
        // the input date.
        cal.clear();
        cal.set(year, Calendar.JANUARY, 1);
        return cal.getTime();
    }
}
