/*
 * Turns a raw local-time-zone timestamp from the server into a Timestamp or a string, reading the
 * database zone and client session zone from the connection's IO client on each call.
 * getTimeStampFromLTZ picks the calendar to decode in, getStringValue shifts by the database zone
 * only, and inttoStr renders a signed millisecond offset as ±hh:mm for a GMT zone id.
 */
package com.huawei.gauss.jdbc.inner;

import com.huawei.gauss.jdbc.GaussConnection;
import com.huawei.gauss.util.TimeUtil;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * This class converts LTZ timestamp object.
 */
public class TimeStampLTZ {
    /**
     * input conn
     */
    private final GaussConnection conn;

    /**
     * input tsValue
     */
    private final long tsValue;

    /**
     * input cal
     */
    private Calendar cal;

    /**
     * @param conn Connection Object
     * @param tsValue timestampLTZ value
     * @param calendar Calandar Object
     */
    public TimeStampLTZ(GaussConnection conn, long tsValue, Calendar calendar) {
        this.conn = conn;
        this.tsValue = tsValue;
        this.cal = calendar;
    }

    /**
     * This method compute the timestamp value from LTZ with client timezone
     * @return timestamp
     */
    public Timestamp getTimeStampFromLTZ() {
        final int dbTimeZone = conn.getIOClient().getServerDBTimezone();
        final int sessionTZ = conn.getIOClient().getClientSessionTZ();
        long localValue = 0L;
        Calendar calendar = null;
        // A caller calendar is used only when its raw offset differs from the JVM default zone's,
        // and then the value is shifted by the database zone alone; otherwise it is shifted by
        // session minus database zone and decoded in GMT plus the session offset, e.g. sessionTZ
        // 28800000 and dbTimeZone 0 add 28800000000 and use GMT+08:00.
        if (cal != null && cal.getTimeZone().getRawOffset() != conn.getIOClient().getDefaultJVMTimeZone().getRawOffset()) {
            // The long cast keeps the offset product from overflowing int.
            localValue = tsValue - (long) dbTimeZone * 1000L;
            calendar = cal;
        } else {
            localValue = tsValue + (sessionTZ - dbTimeZone) * 1000L;
            calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT" + inttoStr(sessionTZ)));
        }
        return TimeUtil.decodeDate(localValue, calendar, false);
    }

    /**
     * get string
     * @return String
     */
    public String getStringValue() {
        final int dbTimeZone = conn.getIOClient().getServerDBTimezone();
        final long localValue = tsValue - (long) dbTimeZone * 1000L;
        // No calendar is passed and the session zone is not applied, so the text ignores cal.
        Timestamp ts  = TimeUtil.decodeDate(localValue, null, false);
        return ts.toString();
    }

    /**
     * converts int to string
     * @param offset time offset
     * @return string
     */
    public String inttoStr(int offset) {
        int calOffset = offset;
        final StringBuilder resBuf = new StringBuilder(6);
        final String hourRes;
        final String minRes;

        if (offset < 0) {
            calOffset = Math.abs(offset);
            resBuf.append('-');
        } else {
            resBuf.append('+');
        }

        // Seconds and smaller parts of the offset are dropped: -19800000 gives sign '-', hour 5,
        // remainder 1800000, minute 30, so "-05:30".
        final int hour = calOffset / (3600 * 1000);
        calOffset -= hour * 3600 * 1000;
        final int min = calOffset / (60 * 1000);

        if (min < 10) {
            minRes = "0" + min;
        } else {
            minRes = Integer.toString(min);
        }

        if (hour < 10) {
            hourRes = "0" + hour;
        } else {
            hourRes = Integer.toString(hour);
        }

        resBuf.append(hourRes);
        resBuf.append(':');
        resBuf.append(minRes);
        return resBuf.toString();

    }

}
