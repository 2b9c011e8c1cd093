package com.huawei.gauss.util;

import com.huawei.gauss.channel.context.statement.FieldType;
import com.huawei.gauss.exception.ExceptionUtil;
import com.huawei.gauss.exception.JDBCException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Java time util.
 */
public class TimeUtil {
    public static final String G_DEFAULT_TIMESTAMP_FMT = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String G_DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Row 0 is for common years and row 1 for leap years, indexed by the 0/1 result of isLeapYear.
     */
    private static final int[][] G_MONTH_DAYS = 
    { 
        { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 },
        { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 } 
    };

    /**
     * Offset that makes totalDaysBeforDate(2000, 0, 1) equal 0: daysBeforYear(2000) is 730119, and
     * 730119 - 730120 + 1 = 0.
     */
    private static final int CM_BASELINE_DAY = 730120;

    // One day seconds
    private static final long SECONDS_PER_DAY = 86400L;

    // One hour seconds
    private static final long SECONDS_PER_HOUR = 3600L;

    // One min seconds
    private static final long SECONDS_PER_MIN = 60L;

    // One seconds millisecond
    private static final long MILLISECS_PER_SECOND = 1000L;

    // One millisec microseconds
    private static final long MICROSECS_PER_MILLISEC = 1000L;

    // One sec microseconds
    private static final long MICROSECS_PER_SECOND = 1000000L;

    // One microsecond nano secodes
    private static final long NANOS_PER_MICROSEC = 1000L;

    // one day's to microsends
    private static final long UNITS_PER_DAY = SECONDS_PER_DAY * MICROSECS_PER_SECOND;

    // One '1' year 365 days
    private static final int DAYS_1Y = 365;

    // One '4' year actual days
    private static final int DAYS_4Y = 1461;

    // One '100' year actual days
    private static final int DAYS_100Y = 36524;

    // One '400' year actual days
    private static final int DAYS_400Y = 146097;

    // 31
    private static final int DAYS_31 = 31;

    // One year to 4 year
    private static final int YEAR_4 = 4;

    // One year to 100 year
    private static final int YEAR_100 = 100;

    // One year to 400 year
    private static final int YEAR_400 = 400;

    // Mouth num
    private static final int MOUTH_NUM = 12;

    // GTS base time '2019-01-01 00:00:00' in epoch seconds
    private static final long GTS_BASETIME = 1546300800L;

    // max year
    private static final int MAX_YEAR = 9999;

    // min year
    private static final int MIN_YEAR = 1;

    /**
     * Days in years 1 to year-1 under the Gregorian leap rule. For example, year 5 gives 4*365 + 1
     * = 1461.
     */
    private static int daysBeforYear(int year) {
        // not count current year
        year--;
        return ((DAYS_1Y * year) + (year / YEAR_4) - (year / YEAR_100) + (year / YEAR_400));
    }

    private static int isLeapYear(int year) {
        return ((year % YEAR_4 == 0) && ((year % YEAR_100 != 0) || (year % YEAR_400 == 0))) ? 1 : 0;
    }

    /**
     * mon is 0-based, as Calendar.MONTH returns it, and day is 1-based. The loop adds only the
     * months before mon.
     */
    private static int totalDaysBeforDate(int year, int mon, int day) {
        // 1.days before current day.
        int totalDays = daysBeforYear(year) - CM_BASELINE_DAY;

        // 2.days before current month.
        int leapYear = isLeapYear(year);
        for (int i = 0; i < mon; i++) {
            totalDays += G_MONTH_DAYS[leapYear][i];
        }
        // 3.total days
        totalDays += day;

        return totalDays;
    }

    /**
     * encode date to timestamp
     *
     * @param timeMs date time in milliseconds
     * @param type filed type
     * @param cal calendar to use, or null for the default one
     * @return long timestamp(microseconds)
     * @throws SQLException exception
     */
    public static long encodeDate(long timeMs, FieldType type, Calendar cal) throws SQLException {
        // The result is built from the calendar's wall-clock fields, so the time zone of cal, or
        // the default zone, decides the value.
        long res = 0L;


        Calendar innerCal;
        // A passed calendar is changed: setTimeInMillis leaves it set to timeMs.
        if(cal == null){
            innerCal = Calendar.getInstance();
        }
        else {
            innerCal = cal;
        }

        innerCal.setTimeInMillis(timeMs);
        
        int year = innerCal.get(Calendar.YEAR);
        int month = innerCal.get(Calendar.MONTH);
        int day = innerCal.get(Calendar.DAY_OF_MONTH);
        int hour = innerCal.get(Calendar.HOUR_OF_DAY);
        int min = innerCal.get(Calendar.MINUTE);
        int sec = innerCal.get(Calendar.SECOND);
        int milliSecs = innerCal.get(Calendar.MILLISECOND);
        // DATE drops the time of day. TIME keeps only the clock time, on one fixed day.
        if(type == FieldType.DATE) {
            hour = 0;
            min = 0;
            sec = 0;
            milliSecs = 0;
        } else if(type == FieldType.TIME) {
            year = 1900;
            month = 0;
            day = 1;
        }
        
        // The range checks expect a 0-based month, as Calendar returns it.
        validateDate(year, month, day, hour, min, sec, milliSecs);
        
        int totalDays = totalDaysBeforDate(year, month, day);

        // 1. total days -> seconds
        res = totalDays * SECONDS_PER_DAY;

        // 2. total seconds = days + hour + min + sec
        res += hour * SECONDS_PER_HOUR;
        res += min * SECONDS_PER_MIN;
        res += sec;

        // 3. total micro seconds (secods + millisecods + microseconds)
        res = res * MILLISECS_PER_SECOND + milliSecs;
        // For example, totalDays 1 at 00:00:01.500 gives 86401 s, then 86401500 ms, then
        // 86401500000 µs. Multiplying by the long SECONDS_PER_DAY keeps the arithmetic in long.
        res = res * MICROSECS_PER_MILLISEC;


        return res;
    }

    /**
     * validate date, check date time is in range or not.
     *
     * @throws JDBCException if a field is out of range
     */
    private static void validateDate(int year, int month, int day, int hour, int min, int sec, int milliSecs) throws JDBCException {
        // Accepts year 1..9999, month 0..11, day 1..31, hour 0..23, minute and second 0..59, and
        // millisecond 0..999; anything else throws.
        if(year > MAX_YEAR || year < MIN_YEAR) {
            throw ExceptionUtil.illegalJDBCArgumentException("The binded parameter data invalid, year must be less than 9999 and larger than 1");
        }
        
        if(month > MOUTH_NUM -1 || month < 0) {
            throw ExceptionUtil.illegalJDBCArgumentException("The binded parameter data invalid, month must be less than 12 and larger than 1");
        }
        
        if(day > DAYS_31 || day < 1) {
            throw ExceptionUtil.illegalJDBCArgumentException("The binded parameter data invalid, day must be less than 31 and larger than 1");
        }
        
        if(hour > 23 || hour < 0) {
            throw ExceptionUtil.illegalJDBCArgumentException("The binded parameter data invalid, hour must be less than 23 and larger than 0");
        }
        
        if(min > 59 || min < 0) {
            throw ExceptionUtil.illegalJDBCArgumentException("The binded parameter data invalid, minute must be less than 59 and larger than 0");
        }
        
        if(sec > 59 || sec < 0) {
            throw ExceptionUtil.illegalJDBCArgumentException("The binded parameter data invalid, second must be less than 59 and larger than 0");
        }
        
        if(milliSecs > MILLISECS_PER_SECOND -1 || milliSecs < 0) {
            throw ExceptionUtil.illegalJDBCArgumentException("The binded parameter data invalid, milliSecs must be less than 999 and larger than 0");
        }
    }

    /**
     * decode date from timestamp
     *
     * @param date timestamp(microseconds)
     * @return timestamp date time
     */
    public static Timestamp decodeDate(long date, Calendar cal, boolean isForTZ) {
        // date is in the same microsecond day count that encodeDate produces.
        long time = date;

        // 1 decompose date
        long innerData = date / UNITS_PER_DAY;
        // Java division truncates toward zero, so a negative date leaves a negative remainder.
        // Borrowing a day floors the day count and puts time in [0, one day). For example, -1 µs
        // gives day -1 and time 86399999999, which is 23:59:59.999999.
        time -= (UNITS_PER_DAY * innerData);
        if (time < 0) {
            time += UNITS_PER_DAY;
            innerData -= 1;
        }

        // 2 decompose time
        // NOTE: here '%' is the mean that remainder. Not modules.
        int microsec = (int) (time % MICROSECS_PER_SECOND);
        time = time / MICROSECS_PER_SECOND;

        // The sub-second part keeps microsecond precision and is applied with setNanos after the
        // Timestamp is built.
        int nanos = (int) (microsec * NANOS_PER_MICROSEC);

        int hour = (int) (time / SECONDS_PER_HOUR);
        time -= (hour * SECONDS_PER_HOUR);

        int min = (int) (time / SECONDS_PER_MIN);
        time -= (min * SECONDS_PER_MIN);

        int sec = (int) time;

        // 3 get date value
        DateVal dateVal = getDateValue((int) innerData);

        // 4 create timestamp
        Calendar calendar; 
        if(cal != null){
            // Cloned so the caller's calendar is not changed, unlike in encodeDate.
            calendar = (Calendar)cal.clone();
        }
        else {
            calendar = Calendar.getInstance();
        }
        // getMon is 1-based while Calendar months are 0-based. set does not clear MILLISECOND, but
        // setNanos below replaces the whole fractional second.
        calendar.set(dateVal.getYear(), dateVal.getMon() - 1, dateVal.getDay(), hour, min, sec);
        Timestamp timestamp = new Timestamp(calendar.getTimeInMillis());
        timestamp.setNanos(nanos);

        // If the stored wall time falls in daylight time but the present moment does not, hour
        // moves back by the zone's DST savings in whole hours, or by one hour for other zone
        // types. Both zones compared are the default zone.
        if (isForTZ) {
            // consider the DST(daylight saving time).
            // 1 get current local TimeZone.
            Calendar localCalendar = Calendar.getInstance();
            localCalendar.set(dateVal.getYear(), dateVal.getMon() - 1, dateVal.getDay(), hour, min, sec);
            TimeZone localTimeZone = localCalendar.getTimeZone();

            // 2 get jvm TimeZone.
            TimeZone currentLocalTimeZone = Calendar.getInstance().getTimeZone();

            // 3 compare the timestamp with DST. 
            if (localTimeZone.inDaylightTime(localCalendar.getTime())
                    && !currentLocalTimeZone.inDaylightTime(new Date())) {

                if (localTimeZone instanceof SimpleTimeZone) {

                    // If TimeZone is SimpleTimeZone,try to get the DST 
                    // to determine reduce one hour or reduce DST.
                    hour -= ((SimpleTimeZone) localTimeZone).getDSTSavings() / (60 * 60 * 1000);
                } else {
                    // In other case, reduce one hour.
                    hour -= 1;
                }

                // A negative hour rolls into the previous day when the calendar is lenient, which
                // is the Calendar default.
                calendar.set(dateVal.getYear(), dateVal.getMon() - 1, dateVal.getDay(), hour, min, sec);
                timestamp = new Timestamp(calendar.getTimeInMillis());
                timestamp.setNanos(nanos);
            }
        }

        return timestamp;
    }

    /**
     * Holds seconds and microseconds, filled by scn2TimeVal.
     */
    public static class TimeVal {
        private long tvSec;
        private long tvUsec;

        public long getTvSec() {
            return tvSec;
        }

        public void setTvSec(long tvSec) {
            this.tvSec = tvSec;
        }

        public long getTvUsec() {
            return tvUsec;
        }

        public void setTvUsec(long tvUsec) {
            this.tvUsec = tvUsec;
        }
    }

    /**
     * convert scn to time val
     *
     * @param scn data
     * @return time val
     */
    public static TimeVal scn2TimeVal(long scn) throws SQLException {
        // scn must be positive; zero and negative values throw.
        if (scn <= 0) {
            throw new SQLException("scn:" + scn + " is invalid ");
        }

        TimeVal timeVal = new TimeVal();
        timeVal.setTvSec(((scn >> 32) & 0xFFFFFFFF) + GTS_BASETIME); // seconds counted from GTS_BASETIME
        // Bits 12..31 form a 20-bit microsecond field, and bits 0..11 are not used.
        timeVal.setTvUsec((scn >> 12) & 0xFFFFF); // get 20 bits
        return timeVal;
    }

    /**
     * Inverse of totalDaysBeforDate: adds CM_BASELINE_DAY back, then removes 400-, 100-, 4- and
     * 1-year blocks. For example, day 0 becomes 730120; four 400-year blocks reach year 1601,
     * three centuries reach 1901, 24 four-year blocks reach 1997, and three single years reach
     * 2000, leaving 1, which is month 1, day 1.
     */
    private static DateVal getDateValue(int innerData) {
        int year = 1;
        innerData += CM_BASELINE_DAY;
        while (innerData >= DAYS_400Y) {
            year += YEAR_400;
            innerData -= DAYS_400Y;
        }
        // At most three centuries are removed, because a fourth would need the extra leap day that
        // only the 400-year block has.
        for (int i = 1; innerData >= DAYS_100Y && i < YEAR_4; i++) {
            year += YEAR_100;
            innerData -= DAYS_100Y;
        }
        while (innerData >= DAYS_4Y) {
            year += YEAR_4;
            innerData -= DAYS_4Y;
        }
        // The remainder here is a 1-based day of the year. Passing a leap year costs one extra
        // day.
        while (innerData > DAYS_1Y) {
            if (isLeapYear(year) == 1) {
                innerData--;
            }
            year++;
            innerData -= DAYS_1Y;
        }

        int mon = 0;
        int day = 0;
        // A remainder of 0 is the last day of the preceding year.
        if (innerData == 0) {
            year--;
            mon = 12;
            day = 31;
        } else {
            mon = 1;
            int loop = 0;
            int leapYear = isLeapYear(year);
            // Produces a 1-based month.
            while ((loop < MOUTH_NUM) && (innerData > G_MONTH_DAYS[leapYear][loop])) {
                innerData -= G_MONTH_DAYS[leapYear][loop];
                loop++;
            }
            mon += loop;
            day = innerData;
        }

        return new DateVal(year, mon, day);
    }

    /**
     * java data value.
     */
    private static class DateVal {
        private int year;
        private int mon;
        private int day;

        public DateVal(int yearValue, int monValue, int dayValue) {
            year = yearValue;
            mon = monValue;
            day = dayValue;
        }

        public int getYear() {
            return year;
        }

        public int getMon() {
            return mon;
        }

        public int getDay() {
            return day;
        }
    }

}
