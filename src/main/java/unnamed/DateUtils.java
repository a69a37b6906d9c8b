/*
 * Converts a date and time, with the month counted from 1, to epoch milliseconds in the default
 * time zone, with the millisecond field set to zero.
 */
package unnamed;

import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class DateUtils {
    public static final long dateToMillis(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = new GregorianCalendar();
        calendar.set(14, 0);//将毫秒置为0
//设置日期和时间
        calendar.set(year, month - 1, day, hour, minute, second);
//返回时间的毫秒数
        return calendar.getTime().getTime();
    }
}
